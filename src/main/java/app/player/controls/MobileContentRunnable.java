/*
 * Logs the elapsed play time and, unless the item is already marked as changed to mobile, posts
 * message 900 to the activity's handler after 200 ms. PlayerMessageHandler handles 900 by stopping
 * the grid player and playing the item again.
 */
package app.player.controls;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 모바일 파일 재생
 */
public final class MobileContentRunnable implements Runnable {

    public final PlayerActivity activity;

    public MobileContentRunnable(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtils.i("mPlayerActivity", "paintDebugView pass time", activity.playerItem.passTime());
        if (!activity.playerItem.IsChangeMobile) {
            LogUtils.i("mPlayerActivity", "MobileContentPlay()", activity.playerItem.getMobileURI());
            activity.handler.sendEmptyMessageDelayed(900, 200);
        }
    }
}
