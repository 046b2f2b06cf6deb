/*
 * Leaves the locked state set by the lock button: restores the header and control area, hides the
 * unlock button again, schedules the controls to hide and shows the unlocked message as overlay
 * text.
 */
package app.player.controls;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

public final class UnlockClickListener implements View.OnClickListener {
    private final PlayerControlsFragment controls;

    public UnlockClickListener(PlayerControlsFragment controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        // Ignored while no video view is attached to the fragment.
        if (controls.videoView == null) {
            return;
        }
        controls.headerView.setVisibility(View.VISIBLE);
        controls.controlsContent.setVisibility(View.VISIBLE);
        controls.unlockButton.setVisibility(View.INVISIBLE);

        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).scheduleHideControls();
        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.getString(R.string.unlocked));
    }
}
