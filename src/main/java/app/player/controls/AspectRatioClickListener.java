/*
 * Cycles the video's scaling mode on each click of the size button and applies it to the libVLC
 * media player behind the fragment's video view. The mode lives in the fragment's shared scaleMode
 * field, so each click continues from where the last one left it, and that same field chooses the
 * button icon and overlay text afterwards. The picture itself only changes when a current video
 * track is available.
 */
package app.player.controls;

import android.view.View;

import com.vlc.lib.VlcVideoView;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

import org.videolan.libvlc.interfaces.IMedia;

public final class AspectRatioClickListener implements View.OnClickListener {

    private final PlayerControlsFragment controls;

    public AspectRatioClickListener(PlayerControlsFragment controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        // Without a video view the click does nothing, not even advancing the mode.
        if (controls.videoView != null) {
            ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).scheduleHideControls();
            // Advances 0 → 1 → 2 and wraps from 2 back to 0.
            if (controls.scaleMode < 2) {
                controls.scaleMode += 1;
            } else {
                controls.scaleMode = 0;
            }

            VlcVideoView videoView = controls.videoView;
            int scale = controls.scaleMode;

            // A missing media player or no current video track gives null, and then the player is
            // left untouched.
            final IMedia.VideoTrack vtrack = videoView.getMediaPlayer() == null ? null : videoView.getMediaPlayer().getCurrentVideoTrack();
            if (vtrack != null) {
                final int videoWidth = vtrack.width;
                final int videoHeight = vtrack.height;
                // These two orientations mean the picture is turned by 90 degrees, so its
                // displayed width and height are swapped.
                final boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (scale == 0) {
                    // Mode 0 clears any forced aspect ratio and uses scale 0, which libVLC treats
                    // as fitting the picture to the window.
                    videoView.getMediaPlayer().setAspectRatio(null);
                    videoView.getMediaPlayer().setScale(0);
                } else if (scale == 1) {
                    int sw;
                    int sh;

                    if (videoSwapped) {
                        sw = videoHeight;
                        sh = videoWidth;
                    } else {
                        sw = videoWidth;
                        sh = videoHeight;
                    }

                    // Corrects the width for non-square pixels; multiplying before dividing keeps
                    // integer precision, e.g. width 720 with SAR 16/15 gives 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        sw = sw * vtrack.sarNum / vtrack.sarDen;

                    int vw = videoView.getWidth();
                    int vh = videoView.getHeight();
                    float screenAR = (float) vw / (float) vh;
                    float videoAR = (float) sw / (float) sh;
                    float scaleFactor;

                    // Picks the factor that makes the picture cover the whole view and crop the
                    // other side. Example: a 1920x1080 video in a 1080x1920 view gives screenAR
                    // 0.5625 below videoAR 1.78, so the factor is 1920/1080 ≈ 1.78, the height
                    // fills and the width overflows.
                    if (screenAR >= videoAR)
                        scaleFactor = (float) videoView.getWidth() / (float) sw; // video is taller
                    else
                        scaleFactor = (float) videoView.getHeight() / (float) sh; // video is wider

                    videoView.getMediaPlayer().setScale(scaleFactor);
                    videoView.getMediaPlayer().setAspectRatio(null);
                } else if (scale == 2) {
                    videoView.getMediaPlayer().setScale(0);

                    // Mode 2 forces the view's own width:height as the aspect ratio so the picture
                    // stretches to fill it, using height:width for turned video.
                    final String aspect = videoSwapped ? "" + videoView.getHeight() + ":" + videoView.getWidth() : "" + videoView.getWidth() + ":" + videoView.getHeight();
                    videoView.getMediaPlayer().setAspectRatio(aspect);
                } else if (scale == 3) {
                    videoView.getMediaPlayer().setAspectRatio("16:9");
                    videoView.getMediaPlayer().setScale(0);
                } else if (scale == 4) {
                    videoView.getMediaPlayer().setAspectRatio("4:3");
                    videoView.getMediaPlayer().setScale(0);
                } else if (scale == 5) // native mode
                {
                    videoView.getMediaPlayer().setAspectRatio(null);
                    videoView.getMediaPlayer().setScale(1);
                }
            }

            // Icon and overlay text follow the new mode even when no video track was available.
            switch (controls.scaleMode) {
                case 2:
                    controls.sizeButton.setImageResource(R.drawable.ic_play_control_screen_full);
                    ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.getString(R.string.surface_full));
                    break;
                case 1:
                    controls.sizeButton.setImageResource(R.drawable.ic_play_control_screen_crop);
                    ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.getString(R.string.surface_fit_screen));

                    break;
                case 0:
                    controls.sizeButton.setImageResource(R.drawable.ic_play_control_screen_fit);
                    ((PlayerActivity) Objects.requireNonNull(controls.getActivity())).showOverlayText(controls.getString(R.string.surface_best_fit));

                    break;
            }


        }

    }
}
