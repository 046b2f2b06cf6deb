/*
 * Enters the locked state: hides the header and control area so only the unlock button remains,
 * then schedules the controls to hide and shows the locked message as overlay text.
 */
package app.player.controls;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

public final class LockClickListener implements View.OnClickListener {

    private final PlayerControlsFragment controls;

    public LockClickListener(PlayerControlsFragment controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        // Does nothing until a video view has been attached to the fragment.
        if (controls.videoView == null) {
            return;
        }
        controls.unlockButton.setVisibility(View.VISIBLE);
        controls.headerView.setVisibility(View.INVISIBLE);
        controls.controlsContent.setVisibility(View.INVISIBLE);


        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).scheduleHideControls();
        ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.getString(R.string.locked));
    }
}
