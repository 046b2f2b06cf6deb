/*
 * Hosts the video view and three overlays inflated from stubs (loading spinner, info text, seek
 * preview), and reacts to playback events as the player's MediaEventListener. onCreateView wires
 * the player to this fragment. playVideo stops the current media, points the player at either the
 * main video plus subtitle or the mobile URI, starts it and shows the spinner. Callbacks such as
 * eventPlay, updateDuration, updateProgress and updateBuffering push state into the hosting
 * PlayerActivity: its controlFragment seek bar, its handler messages and its PiP actions. The
 * fragment must therefore be attached to a PlayerActivity whenever they run.
 */
package app.player.controls;

import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vlc.lib.VlcVideoView;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.lib.player.PlayerUtils;

import vlcplayer.VlcPlayerState;
import listener.MediaEventListener;

public final class PlayerFragment extends Fragment implements MediaEventListener {

    /**
     * Assigned in onCreateView; seekBy checks it for null, while the other methods assume the view
     * already exists.
     */
    public VlcVideoView player;
    public TextView debugView;

    /*loading 관련 : start */
    public View loadingLayer;
    public ImageView loadingImage;
    public TextView loadingText;
    /**
     * True while the spinner animation runs; startLoading and stopLoading both return early on it,
     * so repeated calls neither restart nor double-clear the animation.
     */
    public boolean loading = false;
    /*loading 관련 : end */

    /*info 관련 : start */
    public View infoLayer;
    public TextView infoText;
    /*info 관련 : end */

    /*preview 관련 : start */
    public View previewLayer;
    public ImageView previewImage;
    /*preview 관련 : end */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("mPlayerFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("mPlayerFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        player = view.findViewById(R.id.vlcVideoView);
        player.setKeepScreenOn(true);
        // Registers this fragment as the player's media listener.
        player.setMediaListenerEvent(this);
        player.setLoop(false);

        // A null stub means the layout has no loading overlay; loadingLayer, loadingImage and
        // loadingText then stay null.
        ViewStub v = view.findViewById(R.id.stub_loading);

        if (v != null) {
            LogUtils.d("mPlayerFragment", "init_loadingView~~~~~~~~~~~~~~~~");
            v.inflate();
            loadingLayer = view.findViewById(R.id.player_loading_layer);
            loadingImage = view.findViewById(R.id.player_overlay_loading);
            loadingText = view.findViewById(R.id.player_overlay_loading_text);
            // Starts hidden; startLoading makes it visible and stopLoading hides it again.
            loadingLayer.setVisibility(View.INVISIBLE);
        }

        v = view.findViewById(R.id.stub_info);
        if (v != null) {
            LogUtils.d("mPlayerFragment", "init_infoView : OK");
            v.inflate();
            infoLayer = view.findViewById(R.id.player_overlay_info);
            infoText = view.findViewById(R.id.player_overlay_textinfo);
            infoLayer.setVisibility(View.INVISIBLE);
        }

        debugView = view.findViewById(R.id.debug_textView);
        // The cast requires the host to be a PlayerActivity, and requireNonNull throws if the
        // fragment is detached; debug text is shown only when the activity's logFileExists is set.
        if (((PlayerActivity) Objects.requireNonNull(getActivity())).logFileExists) {
            debugView.setVisibility(View.VISIBLE);
        } else {
            debugView.setVisibility(View.INVISIBLE);
        }

        LogUtils.i("mPlayerFragment","oncreate2222222");

        v = view.findViewById(R.id.stub_preview);
        if (v != null) {
            LogUtils.d("mPlayerFragment", "init stub_preview~~~~~~~~~~~~~~~~");
            v.inflate();
            previewLayer = view.findViewById(R.id.player_preview_layer);
            previewImage = view.findViewById(R.id.player_overlay_preview);
            // Parks the preview image at (-1000, -1000), outside the visible area, so it stays
            // unseen although VISIBLE until positionPreview moves it.
            previewImage.setX(-1000);
            previewImage.setY(-1000);
            previewImage.setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * preview 보여지기 하기
     *
     * @param is preview 보여지기 여부
     */
    public void showPreview(boolean is) {
        // Hiding also parks the image offscreen again, so the next show does not flash the last
        // bubble position before positionPreview runs.
        LogUtils.d("mPlayerFragment", "showPreview ");
        if (is) {
            previewLayer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewLayer.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
            previewImage.setX(-1000);
            previewImage.setY(-1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("mPlayerFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("mPlayerFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the fragment is torn down.
        player.a.stop();
        super.onDestroy();
    }


    @Override
    public void onStop() {
        LogUtils.d("mPlayerFragment", "onStop");
        super.onStop();
    }

    /**
     * Once an item has been switched to its mobile URI, IsChangeMobile is set and every later call
     * for that item returns at once, so the mobile fallback happens at most once per item.
     */
    public void playVideo(final PlayerItem playerItem, boolean isMobile) {
        LogUtils.d("mPlayerFragment", "playVideo", playerItem.toString());

        if (playerItem.IsChangeMobile) {
            return;
        }

        player.a.stop();
        if (isMobile) {
            playerItem.IsChangeMobile = true;
            // Clears the subtitle slave, so the mobile stream plays without subtitles.
            player.setAddSlave("");
            player.setPath(playerItem.getMobileURI());
        } else {
            // The slave is set when the subtitle URI is null or non-empty; only an empty string
            // skips it.
            if (playerItem.getSubtitleURI() == null || !playerItem.getSubtitleURI().isEmpty()) {
                player.setAddSlave(playerItem.getSubtitleURI());
            }
            player.setPath(playerItem.getVideoURI());
        }
        player.a.start();
        // Spinner without percent text; updateBuffering later fills in the percentage and stops
        // the spinner at 100.
        startLoading(false);

    }

    /**
     * loading image start
     *
     * @param flagTextShow 쥴림줌창에 %까지 표시
     */
    public void startLoading(boolean flagTextShow) {
        LogUtils.d("mPlayerFragment", "startLoading", "@@@@@@@@@ startLoading @@@@@@@@@@");
        if (loading) {
            LogUtils.d("mPlayerFragment", "startLoading", "load out~~");
            return;
        }
        if (flagTextShow) {
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.INVISIBLE);
        }
        loading = true;
        AnimationSet aniSet = new AnimationSet(true);
        // One full turn per second around the image centre (pivots at 0.5 of its own size),
        // repeated until stopLoading calls clearAnimation.
        Animation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        aniSet.addAnimation(rotate);
        loadingLayer.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(aniSet);
    }

    public void stopLoading() {
        LogUtils.d("mPlayerFragment", "stopLoading", "@@@@@@@@@ stop Loading @@@@@@@@@@");
        // Any exception, such as one from overlay views that were never inflated, is logged and
        // ignored.
        try {
            if (!loading)
                return;
            loading = false;
            loadingLayer.setVisibility(View.INVISIBLE);
            loadingImage.clearAnimation();
        } catch (Exception e) {
            LogUtils.e("mPlayerFragment", "stopLoading:" + e.getMessage());
        }
    }

    /**
     * With isMobile false, only the PiP actions are updated. With isMobile true, both codec names
     * must be non-empty and free of the listed family names, and width and height must be
     * non-zero, before PiP actions are updated; any failed check falls through to the
     * mobile-stream request below.
     */
    public void eventPlay(boolean isMobile) {
        LogUtils.d("mPlayerFragment", "eventPlay ", isMobile);
        if (isMobile) {
            VlcPlayerState vlcPlayerState = player.getVlcPlayer();
            // 코덱 확인
            String videoCodec = vlcPlayerState.videoCodec;
            LogUtils.i("RedirectMobile Video","checkAudioCodec",videoCodec);
            // Matching is by substring, so for example "Windows Media Video 9" is rejected by
            // "Windows Media"; the audio check uses the same list.
            if (!videoCodec.isEmpty() && !(videoCodec.contains("RealVideo") || videoCodec.contains("VP7") || videoCodec.contains("Indeo") || videoCodec.contains("Windows Media") || videoCodec.contains("Flash"))) {
                String audioCodec = vlcPlayerState.audioCodec;
                LogUtils.i("RedirectMobile Audio","checkAudioCodec",audioCodec);
                if (!audioCodec.isEmpty() && !(audioCodec.contains("RealVideo") || audioCodec.contains("VP7") || audioCodec.contains("Indeo") || audioCodec.contains("Windows Media") || audioCodec.contains("Flash"))) {
                    LogUtils.i("RedirectMobile W X H","checkVideoCodec "+vlcPlayerState.videoWidth+" "+vlcPlayerState.videoHeight);
                    if (vlcPlayerState.videoWidth != 0 && vlcPlayerState.videoHeight != 0) {
                        ((PlayerActivity) Objects.requireNonNull(getActivity())).updatePipActions(isMobile);
                        return;
                    }
                    LogUtils.e("RedirectMobile W X H","checkVideoCodec "+vlcPlayerState.videoWidth+" "+vlcPlayerState.videoHeight);
                } else {
                    LogUtils.e("RedirectMobile Audio", "checkAudioCodec", audioCodec);
                }
            } else {
                LogUtils.e("RedirectMobile Video", "checkVideoCodec", videoCodec);
            }

            // Unsupported codec or size: switch to the mobile stream once
            PlayerActivity playerActivity = (PlayerActivity) Objects.requireNonNull(getActivity());
            // playVideo sets IsChangeMobile when it loads the mobile URI, so a failed check on the
            // mobile stream itself posts nothing and no switch loop starts.
            if (!playerActivity.playerItem.IsChangeMobile) {
                LogUtils.i("mPlayerActivity","MobileContentPlay()",playerActivity.playerItem.getMobileURI());
                playerActivity.handler.sendEmptyMessageDelayed(900, 200);
            }
        } else {
            ((PlayerActivity) Objects.requireNonNull(getActivity())).updatePipActions(isMobile);
        }
    }

    public void openMedia() {
        var pa = (PlayerActivity) Objects.requireNonNull(getActivity());
        LogUtils.i("mPlayerActivity","openMedia ");
        // Stores the wall-clock time in milliseconds at which the media was opened.
        pa.playerItem.PlayStartTime = System.currentTimeMillis();
    }

    public void updateProgress(long progress) {
        var pa = (PlayerActivity) Objects.requireNonNull(getActivity());
        // The cast to int truncates values beyond int range; the seek bar max comes from
        // updateDuration in the same unit as getDuration.
        pa.controlFragment.seekBar.setProgress((int)progress);
    }

    public void updateDuration() {
        try {
            // The same int duration becomes both the seek bar maximum and the length label; any
            // exception, for example when the controls fragment is not ready, is logged and the
            // update is skipped.
            int videoDuration = (int) player.getDuration();

            PlayerControlsFragment controlsFragment = ((PlayerActivity) Objects.requireNonNull(getActivity())).controlFragment;
            controlsFragment.seekBar.setMax(videoDuration);
            controlsFragment.lengthText.setText(PlayerUtils.millisToString(videoDuration));
        } catch (Exception e) {
            LogUtils.e("mPlayerFragment", "onMediaVoutEvent:", e.getMessage());
        }
    }

    public void eventEndReached() {
        // Reaching the end of the media closes the whole activity.
        LogUtils.d("mPlayerFragment", "eventEndReached");
        ((PlayerActivity) Objects.requireNonNull(getActivity())).finish();
    }

    /**
     * Relative seek by deltaTime. It does nothing when the player is missing or not playing, when
     * the duration is zero or negative, or when the state is not seekable, not ready or already
     * seeking; a target below 0 is clamped to 0.
     */
    public void seekBy(long deltaTime) {
        if (player == null) {
            return;
        }
        if (!player.isPlaying()) {
            // Can't seek if not playing
            return;
        }
        long duration = player.getDuration();
        // Can't seek if it's not seekable
        if (duration <= 0) {
            return;
        }
        long position;
        try {
            position = player.getCurrentPosition() + deltaTime;
            if (position < 0) {
                position = 0;
            }
            // When the target reaches or passes the end, the seek goes to duration minus
            // deltaTime. Example: duration 60000, position 55000, delta 10000 gives target 65000,
            // which is ≥ 60000, so setTime(50000).
            if (position >= duration) {
                final long newPosition = duration - deltaTime;
                VlcPlayerState state = player.a;
                if (!state.isSeekable()) {
                    return;
                }
                if (!state.ready) {
                    return;
                }
                if (state.seeking) {
                    return;
                }
                // The seeking flag brackets setTime, so a seekBy that reaches the check during the
                // call returns early; the flag is reset as soon as setTime returns.
                state.seeking = true;
                state.mediaPlayer.setTime(newPosition);
                state.seeking = false;
            } else {
                final long newPosition = position;
                VlcPlayerState state = player.a;
                if (!state.isSeekable()) {
                    return;
                }
                if (!state.ready) {
                    return;
                }
                if (state.seeking) {
                    return;
                }
                state.seeking = true;
                state.mediaPlayer.setTime(newPosition);
                state.seeking = false;
            }
        } catch (Exception e) {
            // Any exception during the seek abandons it silently.
            return;
        }
    }

    /**
     * progress is used as an x pixel coordinate for the bubble's centre, and posX as its vertical
     * distance from the window bottom; nothing happens while the preview layer is hidden.
     */
    public void positionPreview(int progress, int posX) {

        if (previewLayer.getVisibility() != View.VISIBLE) {
            return;
        }

        int point = progress;
        int widthMidScreen = ((PlayerActivity) Objects.requireNonNull(getActivity())).getWindow().getDecorView().getWidth();
        int heightMidScreen = ((PlayerActivity) Objects.requireNonNull(getActivity())).getWindow().getDecorView().getHeight();
        int diffX = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // In P, there is the cutout of the screen. Offset :
            DisplayCutout cutout = ((PlayerActivity) Objects.requireNonNull(getActivity())).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                // Adds the cutout's left safe inset so the x coordinate lines up with the decor
                // view.
                diffX += cutout.getSafeInsetLeft();
            }
        }
        point += diffX;

        // Move the bubble with the thumb
        point -= previewImage.getWidth()/2;
        // Clamp the pos : we never want the bubble to be drawn offscreen
        if (point < 0) {
            point = 5;
        } else if (point + previewImage.getWidth() > widthMidScreen) {
            point = widthMidScreen - previewImage.getWidth()-5;
        }

        LogUtils.d("mPlayerFragment", "loadPreViewImage "+posX);
        // Puts the bubble's bottom edge posX pixels above the window bottom. Example: height 1920,
        // posX 300, image height 150 give y = 1470.
        previewImage.setY(heightMidScreen - posX-previewImage.getHeight());
        previewImage.setX(point);
    }


    /**
     * buffer is a percentage. Message 8 is scheduled after 1200 ms unless one is already pending.
     * Only an exact 100.0 removes it and stops the spinner; the text is rounded, so 47.6 shows
     * "48%".
     */
    public void updateBuffering(float buffer) {
        LogUtils.d("mPlayerFragment", "setBuffer", buffer);

        PlayerActivity activity = ((PlayerActivity) Objects.requireNonNull(getActivity()));

        if (!activity.handler.hasMessages(8)) {
            LogUtils.i("mPlayerActivity","viewBuffering : "+buffer);
            activity.handler.sendEmptyMessageDelayed(8, 1200L);   // LOADING_ANIMATION
        }
        if (buffer == 100.0f) {
            LogUtils.i("mPlayerActivity","viewBuffering LOADING_ANIMATION remove: "+buffer);
            activity.handler.removeMessages(8);
        }

        loadingText.setText(String.valueOf(Math.round(buffer)) + "%");

        if (buffer == 100.0f) {
            stopLoading();
        }
    }


}
