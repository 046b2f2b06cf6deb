/*
 * Writes the player's media info string into the video fragment's debug view, followed on a new
 * line by the text form of the file's grid state.
 */
package app.player.controls;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;

public final class MediaInfoRunnable implements Runnable {

    public final PlayerActivity activity;
    public final GridFileInfo fileInfo;

    public MediaInfoRunnable(PlayerActivity activity, GridFileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        final PlayerFragment videoFragment = activity.videoFragment;
        final String state = fileInfo.mGridState.toString();

        // This touches a view, so the runnable has to run on the thread that owns that view.
        videoFragment.debugView.setText(videoFragment.player.getMediaInfoString() + "\n" + state);
    }
}
