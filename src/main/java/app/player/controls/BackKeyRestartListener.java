/*
 * Handles the back key on the resume dialog by restarting playback from the beginning. It zeros
 * the item's start position, dismisses the dialog and asks the activity to prepare the same item
 * again.
 */
package app.player.controls;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 다이얼로그 Backkey Listener - 처음부터 보기
 */
public final class BackKeyRestartListener implements DialogInterface.OnKeyListener {

    public final PlayerActivity activity;

    public BackKeyRestartListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 2" + activity.playerItem.StartPlayPos);
            // Zeroing before preparePlayback makes the item play from its start instead of the
            // saved position.
            activity.playerItem.StartPlayPos = 0;
            dialog.dismiss();
            activity.preparePlayback(activity.playerItem);
            // Returning true consumes the back press, so the dialog's own back handling does not
            // also run.
            return true;
        }
        return false;
    }
}
