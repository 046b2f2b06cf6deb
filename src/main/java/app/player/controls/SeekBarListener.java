/*
 * Ties the control bar's seek bar to playback. Touch start sets the fragment's isReady flag and
 * turns on the overlay and preview controls. Each user move reschedules hiding and moves the
 * preview to the thumb when the item allows preview. Release clears the flag, seeks the video view
 * to the bar's progress and turns preview controls off. Progress is in milliseconds, as
 * millisToString and seekTo both read it.
 */
package app.player.controls;

import android.widget.SeekBar;

import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerUtils;

/**
 * 하단 컨트롤 (Bottom Controls)
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerControlsFragment fragment;

    public SeekBarListener(PlayerControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fragment.videoView == null) {
            return;
        }

        // 사용자가 터치하면 컨트롤러 숨기기 작업 예약
        if (fromUser) {
            ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).scheduleHideControls();

            // isReady is true only between start and stop of a touch, so the preview follows the
            // thumb only while dragging.
            if (fragment.isReady) {
                int centerX = seekBar.getThumb().getBounds().centerX();
                // The preview is placed at the thumb's horizontal center and at the height of the
                // controls.
                int centerY = fragment.controlsHeight;

                PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(fragment.getActivity());
                LogUtils.i("mPlayerActivity", "setPreViewPosition " + progress);
                if (activity.playerItem.getIsPreview()) {
                    activity.videoFragment.positionPreview(centerX, centerY);
                }

                LogUtils.d("mPlayerController", "onProgressChanged~~ " + centerX + " : " + progress);
            }

        }
        // This runs for programmatic progress updates too, so the time label tracks playback as
        // well as drags.
        fragment.timeText.setText(PlayerUtils.millisToString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.isReady = true;
        ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).showOverlayControls(true);
        ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).updatePreviewControls(true);

        LogUtils.d("mPlayerController", "onStart TrackingTouch~~");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.isReady = false;
        LogUtils.d("mPlayerController", "onStop TrackingTouch~~");
        // The seek happens once, on release, not on every progress change.
        if (fragment.videoView != null)
            fragment.videoView.seekTo(seekBar.getProgress());
        ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).updatePreviewControls(false);
    }
}
