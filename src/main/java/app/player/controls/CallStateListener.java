/*
 * Pauses the activity's player while a call rings and starts it again whenever the call state
 * reports idle, while off-hook only logs. It reaches the player through the activity's video
 * fragment, so that fragment and its player must exist before call-state events arrive.
 */
package app.player.controls;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 전화오면 일시정지
 */
public final class CallStateListener extends PhoneStateListener {

    public final PlayerActivity activity;

    public CallStateListener(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtils.i("mPlayerActivity", "CALL_STATE_IDLE");
                // start is called on every idle report, whether or not this listener was the one
                // that paused the player.
                activity.videoFragment.player.start();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtils.i("mPlayerActivity", "CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtils.i("mPlayerActivity", "CALL_STATE_RINGING");
                activity.videoFragment.player.pause();
                break;
        }
    }
}
