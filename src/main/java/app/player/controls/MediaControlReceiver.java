/*
 * Turns "media_control" broadcasts into play or pause on the activity's player, chosen by the
 * integer extra "control_type".
 */
package app.player.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 미디어 제어 브로드캐스트 수신 (재생/일시정지)
 */
public final class MediaControlReceiver extends BroadcastReceiver {

    public final PlayerActivity activity;

    public MediaControlReceiver(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored.
        if (intent != null && "media_control".equals(intent.getAction())) {
            // A value of 1 starts and 2 pauses; a missing extra reads as 0 and, like any other
            // value, does nothing.
            switch (intent.getIntExtra("control_type", 0)) {
                case 1:
                    activity.videoFragment.player.start();
                    break;
                case 2:
                    activity.videoFragment.player.pause();
                    break;
            }
        }
    }

}
