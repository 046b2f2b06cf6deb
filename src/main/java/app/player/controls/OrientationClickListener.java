/*
 * Toggles the screen between portrait and sensor landscape on each tap, then reschedules hiding of
 * the player controls. It reads the current orientation from the fragment root view's resources,
 * picks the opposite target and requests it on the hosting activity, which must be a
 * PlayerActivity for the cast to work.
 */
package app.player.controls;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.player.PlayerActivity;

/**
 * 하단 컨트롤 (Bottom Controls)
 */
public final class OrientationClickListener implements View.OnClickListener {

    public final PlayerControlsFragment fragment;

    public OrientationClickListener(PlayerControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With no video view the tap does nothing, and the controls' hide timer is not rescheduled
        // either.
        if (fragment.videoView == null) {
            return;
        }

        try {
            int currentOrientation = fragment.rootView.getResources().getConfiguration().orientation;
            int newOrientation;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // From JELLY_BEAN_MR2 on, user portrait is both the portrait target and a value
                // accepted as the current orientation. Tapping toggles between it and sensor
                // landscape.
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                }
            } else {
                // Before JELLY_BEAN_MR2 user portrait is not used, so the portrait target is plain
                // SCREEN_ORIENTATION_PORTRAIT.
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
            // Sensor landscape lets the device pick either landscape side from the sensor.
            Objects.requireNonNull(fragment.getActivity()).setRequestedOrientation(newOrientation);

            ((PlayerActivity) Objects.requireNonNull(fragment.getActivity())).scheduleHideControls();
        } catch (Exception e) {
            // Any failure, such as getActivity returning null on a detached fragment, is printed
            // and the tap is dropped.
            e.printStackTrace();
        }
    }
}
