/*
 * Maps integer message codes to UI actions on the player activity. These cover showing or hiding
 * the controls together with system UI flags, the loading indicator, fading out the info layer,
 * seeking to the saved start position, toggling the seek preview and replaying an item for mobile.
 * Because every case touches views, the looper passed in must be the one that owns them.
 * MobileContentRunnable posts code 900 here.
 */
package app.player.controls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kr.co.belrator.lib.grid.GridPlayHelper;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * PlayerActivity Handler
 */
public final class PlayerMessageHandler extends Handler {

    public final PlayerActivity activity;

    public PlayerMessageHandler(PlayerActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Any exception, including the one thrown below for an unknown code, is caught and
            // dropped, so a bad code or a missing fragment has no visible effect.
            switch (msg.what) {
                case 1: // 컨트롤러 보이기
                    activity.controlFragment.showControls();
                    // Showing the controls keeps sticky immersive fullscreen with hidden
                    // navigation, so the system bars return only briefly on a swipe.
                    activity.containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    break;
                case 2: // 컨트롤러 감추기
                    activity.controlFragment.hideControls();
                    // setSystemUiVisibility replaces the whole flag set, so only layout flags
                    // remain here and the system bars can show while content stays laid out behind
                    // them.
                    activity.containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    break;
                case 8:  // 비디오 로딩
                    activity.videoFragment.startLoading(true);
                    break;
                case 9:
                    activity.videoFragment.stopLoading();
                    break;
                case 11:
                    final PlayerFragment videoFragment = activity.videoFragment;
                    if (videoFragment.infoLayer.getVisibility() == View.VISIBLE) {
                        // The fade runs only when the layer is visible, so an already hidden layer
                        // does not animate.
                        videoFragment.infoLayer.startAnimation(AnimationUtils.loadAnimation(videoFragment.getActivity(), android.R.anim.fade_out));
                    }
                    videoFragment.infoLayer.setVisibility(View.INVISIBLE);

                    break;
                case 12:
                    LogUtils.d("mPlayerActivity", "@@@@@@@@@ SEEK_PLAY @@@@@@@@@@");
                    activity.videoFragment.seekBy(activity.playerItem.StartPlayPos);
                    // The start position is cleared after use, so a second code 12 would pass
                    // zero.
                    activity.playerItem.StartPlayPos = 0;
                    break;
                case 13:
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(null);
                    fragmentTransaction.commit();
                    break;
                case 74: // 미리보기 숨기기
                    activity.videoFragment.showPreview(false);
                    break;
                case 75: // 미리보기 표시
                    activity.videoFragment.showPreview(true);
                    break;
                case 900:
                    LogUtils.i("mPlayerActivity", "LOAD_MOBILE", activity.playerItem.getMobileURI());
                    // The grid player is stopped first, then playVideo starts the same item with
                    // the true flag.
                    GridPlayHelper.stopPlayer();
                    activity.videoFragment.playVideo(activity.playerItem, true);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        } catch (Exception e) {
        }
    }
}
