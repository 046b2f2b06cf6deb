/*
 * Handles the restart choice on the resume dialog. Whichever button is clicked, it resets the
 * item's start position to zero and prepares the same item again, so playback begins from the
 * start.
 */
package app.player.controls;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 다이얼로그 OnClickListener - 처음부터 보기
 */
public final class RestartDialogListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;

    public RestartDialogListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.playerItem.StartPlayPos = 0;
        LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 " + activity.playerItem.StartPlayPos);
        activity.preparePlayback(activity.playerItem);
    }
}
