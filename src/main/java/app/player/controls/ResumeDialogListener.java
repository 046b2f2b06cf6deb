/*
 * Handles the resume choice on the dialog by preparing the current item again with its start
 * position left unchanged, so playback continues from the saved point. The clicked button is not
 * checked.
 */
package app.player.controls;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 다이얼로그 OnClickListener - 이어보기
 */
public final class ResumeDialogListener implements DialogInterface.OnClickListener {

    public final PlayerActivity activity;

    public ResumeDialogListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 이어보기 " + activity.playerItem.StartPlayPos);
        activity.preparePlayback(activity.playerItem);
    }

}
