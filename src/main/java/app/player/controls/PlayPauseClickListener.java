/*
 * Toggles the video view between playing and paused and swaps the button icon to match. It then
 * keeps focus on the play button and reschedules hiding the controls.
 */
package app.player.controls;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 하단 컨트롤 (Bottom Controls)
 */
public final class PlayPauseClickListener implements View.OnClickListener {

    public final PlayerControlsFragment fragment;

    public PlayPauseClickListener(PlayerControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With no video view the tap is ignored and the hide timer is not rescheduled.
        if (fragment.videoView == null) {
            return;
        }

        if (fragment.videoView.isPlaying()) {
            fragment.videoView.pause();
            // After a pause the button shows the play icon. While playing it shows the pause icon,
            // set just before start.
            fragment.playButton.setImageResource(R.drawable.ic_play_circle_normal_o);
        } else {
            fragment.playButton.setImageResource(R.drawable.ic_play_control_pause);
            fragment.videoView.start();
        }

        fragment.playButton.requestFocus();
        ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).scheduleHideControls();
    }
}
