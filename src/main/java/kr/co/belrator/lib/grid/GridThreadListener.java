package kr.co.belrator.lib.grid;

/**
 * Shared marker of the grid download threads: DownloadThread only reports while one is set.
 */
public final class GridThreadListener {
}
