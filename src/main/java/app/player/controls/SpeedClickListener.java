/*
 * Steps the playback rate to the next entry of the fragment's speedRates table on each click,
 * wrapping from the fastest back to the slowest, and applies it through the video view's player
 * state. The button icon and overlay text then show the chosen rate.
 */
package app.player.controls;

import android.view.View;

import java.util.Arrays;
import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

import vlcplayer.VlcPlayerState;

public final class SpeedClickListener implements View.OnClickListener {

    private final PlayerControlsFragment controls;

    public SpeedClickListener(PlayerControlsFragment controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        if (controls.videoView == null) {
            return;
        }
        // Clicks while paused or stopped leave the rate unchanged.
        if (!controls.videoView.isPlaying()) {
            return;
        }

        float speed = controls.videoView.getPlaybackSpeed();
        int index;
        LogUtils.d("mPlayerController", "curr_speed =>" + speed);
        // Looks up the current speed's position in the ascending table and wraps to 0 at the last
        // entry. Example: 1.0 is at index 1, so the next rate is 1.2; 2.0 is at index 5, so the
        // next is 0.5.
        if (Arrays.binarySearch(controls.speedRates, speed) >= controls.speedRates.length - 1) {
            index = 0;
        } else // find curr index and add +1
        {
            index = Arrays.binarySearch(controls.speedRates, speed) + 1;
        }


        float rate = controls.speedRates[index];
        // apply the new rate only when the player can take it
        VlcPlayerState playerState = controls.videoView.a;
        if (playerState.isPlayable() && playerState.prepared) {
            // The rate is stored in the state as well as sent to the media player.
            playerState.rate = rate;
            playerState.mediaPlayer.setRate(rate);
        }
        // Case numbers follow speedRates order, so index 2 shows the 1.2 icon.
        switch (index) {
            case 0:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed05);
                break;
            case 1:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed10);
                break;
            case 2:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed12);
                break;
            case 3:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed14);
                break;
            case 4:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed16);
                break;
            case 5:
                controls.speedButton.setImageResource(R.drawable.ic_play_control_speed20);
                break;
        }

        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).scheduleHideControls();
        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.speedRates[index] + " " + controls.getString(R.string.speedrate));
    }
}
