/*
 * Background poller for one grid session: every 500 ms it reads status JSON from the shared
 * Streaming engine into the GridFileInfo's GridState and posts UI runnables to the current
 * PlayerActivity. It continues until stopRequested is set or the state reaches 3, then stops the
 * engine and, when lock is non-null, clears the shared handle.
 */
package kr.co.belrator.lib.grid;

import app.player.controls.MediaInfoRunnable;
import app.player.controls.MobileContentRunnable;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.mstreamgrid.Streaming;

public final class DownloadThread extends Thread {
	/**
	 * Assigned by GridPlayHelper.launchPlayer before start(), because run() uses it at once.
	 */
	public static Streaming streaming;
	public volatile boolean stopRequested = false;
	public volatile boolean paused = false;
	public final GridFileInfo info;
	public final GridThreadListener lock;
	public DownloadThread(GridFileInfo gridInfo) {
		super();
		lock = GridPlayHelper.lock;
		info = gridInfo;
		LogUtils.i("StreamingThread", "create Download Thread Create");
	}

	@Override
	public final void run() {
		super.run();

		try {
			while (!stopRequested) {
				if (paused) {
					continue;
				}
				if (stopRequested) {
					break;
				}

				String json = streaming.getStreamingInfo();

				info.parseDownInfo(json);

				if ( lock != null ) {
					if ( info != null ) {
						PlayerActivity act = PlayerActivity.instance;
						if (act != null) {
							if (act.playerItem != null && act.playerItem.IsChangeMobile == false && act.playerItem.passTime() >= 7) {
								act.runOnUiThread(new MobileContentRunnable(act));
							}
							if ( act.logFileExists ) {
								act.runOnUiThread(new MediaInfoRunnable(act, info));
							}
						}
					}
				}

				// State 3 or above ends polling; for example, 2 keeps looping while 4 stops.
				if (info.mGridState.state >= 3) {
					stopRequested = true;
					break;
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs whether the loop ends by request, by state, or by an exception thrown inside
			// it.
			try {
				streaming.stopStreaming();
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (lock != null) {
			streaming = null;
			LogUtils.d("GridPlayHelper", "onStopThread()");
		}

		LogUtils.i("StreamingThread", "stop download thread~");

	}
}
