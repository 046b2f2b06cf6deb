/*
 * Hosts the player's overlay controls: seek bar, time and title texts, play, rotate, size, speed
 * and lock buttons, and a toolbar carrying the options menu. Each control gets its own listener
 * object holding a back-reference to this fragment, and those listeners read and write its public
 * fields, so scaleMode, speedRates, the video view and the views themselves are shared through
 * this object. The video view and play item are assigned from outside; until videoView is set, the
 * listeners and showControls/hideControls do nothing. onCreateView must run before setPlayItem,
 * which writes to titleText, while the options menu may be created before or after the item
 * arrives, so both paths apply the same subtitle-menu rule.
 */
package app.player.controls;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.vlc.lib.VlcVideoView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;

public final class PlayerControlsFragment extends Fragment {
    /**
     * Listeners only store a reference to this fragment, so they can be built at construction,
     * before any view exists.
     */
    public final SeekBarListener seekListener = new SeekBarListener(this);
    public final OrientationClickListener rotateListener = new OrientationClickListener(this);
    public final PlayPauseClickListener playListener = new PlayPauseClickListener(this);
    public final AspectRatioClickListener sizeListener = new AspectRatioClickListener(this);
    public final SpeedClickListener speedListener = new SpeedClickListener(this);
    public final LockClickListener lockListener = new LockClickListener(this);
    public final UnlockClickListener unlockListener = new UnlockClickListener(this);
    public SeekBar seekBar;
    public TextView timeText, lengthText, titleText;
    public ImageButton playButton, sizeButton, speedButton, unlockButton;
    public Toolbar toolbar;
    public View headerView;
    public View controlsContent;
    public View rootView;
    /**
     * Tracks whether showControls or hideControls ran last; starts true.
     */
    public Boolean controlsVisible = true;
    /**
     * Pixel height of the control area, measured in onCreateView and, in portrait, increased by
     * the navigation bar height on configuration changes.
     */
    public int controlsHeight = 0;

    public PlayerItem playItem;
    public Menu menu;

    public boolean isReady;
    public VlcVideoView videoView;
    /**
     * Size mode advanced by AspectRatioClickListener (0, 1, 2, then back to 0) and reset to 0
     * whenever the view is created.
     */
    public int scaleMode;
    /**
     * Must stay in ascending order because SpeedClickListener finds the current rate with
     * Arrays.binarySearch; each index also selects that listener's icon.
     */
    public final float[] speedRates = new float[]{0.5f, 1.0f, 1.2f, 1.4f, 1.6f, 2.0f};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.i("mPlayerController", "onActivityResult" + requestCode + "  " + resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ones not handled here.
        if (item.getItemId() == R.id.media_PIP) {
            ((PlayerActivity) Objects.requireNonNull(getActivity())).enterPictureInPicture();
        } else if (item.getItemId() == R.id.media_cc_hide) {
            // This item loads the play item's real subtitle URI into the player and swaps the menu
            // so the other CC item is offered next; nothing happens without a subtitle URI or
            // before the menu exists. playItem must already be set, since its URI is read
            // directly.
            if (!playItem.getSubtitleURI().isEmpty() && menu != null) {
                ((PlayerActivity) Objects.requireNonNull(getActivity())).scheduleHideControls();
                menu.findItem(R.id.media_cc_hide).setVisible(false);
                menu.findItem(R.id.media_cc_show).setVisible(true);

                PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(getActivity());
                if (activity.videoFragment != null)
                    activity.videoFragment.player.setCC(playItem.getSubtitleURI());
            }
        } else if (item.getItemId() == R.id.media_cc_show) {
            // The reverse toggle replaces the subtitles with a generated file instead of loading
            // the real ones.
            if (!playItem.getSubtitleURI().isEmpty() && menu != null) {
                ((PlayerActivity) Objects.requireNonNull(getActivity())).scheduleHideControls();
                menu.findItem(R.id.media_cc_hide).setVisible(true);
                menu.findItem(R.id.media_cc_show).setVisible(false);

                // an almost empty WEBVTT file stands in for the subtitles
                PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(getActivity());
                if (activity.videoFragment != null) {
                    String dummy_WEBVTT = null;
                    File path = activity.getFilesDir();

                    FileWriter fileWriter = null;
                    try {
                        // The file sits in the app's private files directory and is overwritten on
                        // each use, as FileWriter truncates without append; it holds the header,
                        // blank lines and one cue lasting 1 ms whose text is a single dot.
                        dummy_WEBVTT = path.getAbsolutePath() + File.separator + "cc.vtt";
                        fileWriter = new FileWriter(dummy_WEBVTT);

                        //WEBVTT 첫 번째 라인 태그삽입
                        String WEBVTT = "WEBVTT";
                        fileWriter.write(WEBVTT);
                        fileWriter.write(System.lineSeparator());
                        fileWriter.write(System.lineSeparator());
                        fileWriter.write(System.lineSeparator());
                        //00:00:00.000 --> 00:00:00.001 태그삽입
                        String time = "00:00:00.000 --> 00:00:00.001";
                        fileWriter.write(time);
                        fileWriter.write(System.lineSeparator());
                        fileWriter.write(".");
                        fileWriter.write(System.lineSeparator());
                        fileWriter.write(System.lineSeparator());
                    } catch (NullPointerException e) {
                        e.getMessage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Closing flushes the written text to disk before the player is pointed at the
                    // file.
                    try {
                        if (fileWriter != null)
                            fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    activity.videoFragment.player.setCC(dummy_WEBVTT);
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i("mPlayerController", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_player_control, container, false);
        // Without this the activity would not call onCreateOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);

        final View v = rootView;
        // A fresh view starts at mode 0, so the first size click moves to mode 1.
        scaleMode = 0;

        seekBar = v.findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setProgress(1);

        timeText = v.findViewById(R.id.player_overlay_time);
        lengthText = v.findViewById(R.id.player_overlay_length);
        v.findViewById(R.id.player_overlay_rotate).setOnClickListener(rotateListener);
        playButton = v.findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(playListener);

        sizeButton = v.findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(sizeListener);
        speedButton = v.findViewById(R.id.player_overlay_speed);
        speedButton.setOnClickListener(speedListener);

        v.findViewById(R.id.lock_overlay_button).setOnClickListener(lockListener);
        unlockButton = v.findViewById(R.id.unlock_overlay_button);
        unlockButton.setOnClickListener(unlockListener);
        // The unlock button stays hidden until LockClickListener shows it.
        unlockButton.setVisibility(View.INVISIBLE);

        headerView = v.findViewById(R.id.player_overlay_header);
        controlsContent = v.findViewById(R.id.view_content_controls);
        titleText = v.findViewById(R.id.player_overlay_title);

        toolbar = v.findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        // Zero specs are MeasureSpec.UNSPECIFIED, letting the control area report its natural
        // height before any layout pass.
        v.measure(0, 0);
        controlsHeight = controlsContent.getMeasuredHeight();

        return rootView;
    }

    @Override
    public void onResume() {
        LogUtils.i("mPlayerController", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.i("mPlayerController", "onPause");
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        inflater.inflate(R.menu.browse, menu);

        LogUtils.i("mPlayerController", "setPlayItem 11111111");

        final MenuItem item_cc_show = menu.findItem(R.id.media_cc_show);
        final MenuItem item_cc_hide = menu.findItem(R.id.media_cc_hide);
        // Both CC items start hidden and are shown only for an item with subtitles.
        item_cc_show.setVisible(false);
        item_cc_hide.setVisible(false);

        // Picture-in-picture is hidden below Android O, where activities cannot enter that mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MenuItem item_pip = menu.findItem(R.id.media_PIP);
            item_pip.setVisible(false);
        }

        // Covers the case where setPlayItem ran before the menu existed.
        if (playItem != null && (playItem.getIsViewCC() || !playItem.getSubtitleURI().isEmpty())) {
            LogUtils.i("mPlayerController", "mPlayItem.getIsViewCC is true");
            item_cc_hide.setVisible(false);
            item_cc_show.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Re-reads the last measured height; in portrait the system navigation bar height is
        // added, looked up by resource name, and an id of 0 means it was not found so nothing is
        // added.
        controlsHeight = controlsContent.getMeasuredHeight();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0)
                controlsHeight += getResources().getDimensionPixelSize(id);
        }
    }

    public void showControls() {
        LogUtils.i("mPlayerController", "showControls");
        if (videoView == null) {
            return;
        }

        // Fades the whole fragment view in before making it visible; hideControls mirrors this
        // with a fade-out.
        Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(getView().getContext(), android.R.anim.fade_in));
        getView().setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    public void hideControls() {
        LogUtils.i("mPlayerController", "hideControls");
        if (videoView == null) {
            return;
        }

        Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(getView().getContext(), android.R.anim.fade_out));
        getView().setVisibility(View.INVISIBLE);
        controlsVisible = false;
    }

    public void setPlayItem(PlayerItem item) {
        // A null item is ignored and the previous item stays.
        if (item == null) {
            return;
        }

        playItem = item;
        titleText.setText(playItem.Title);


        LogUtils.i("mPlayerController", "setPlayItem");

        if (playItem.getIsViewCC() || !playItem.getSubtitleURI().isEmpty()) {
            LogUtils.i("mPlayerController", "setPlayItem cc true");

            // When the menu is not created yet, onCreateOptionsMenu applies the same rule later.
            if (menu != null) {
                LogUtils.i("mPlayerController", "setPlayItem 333");
                menu.findItem(R.id.media_cc_hide).setVisible(false);
                menu.findItem(R.id.media_cc_show).setVisible(true);
            }
        }

        // Casting is turned off for items without a cast video URI.
        if (playItem.getCastVideoURI().isEmpty()) {
            playItem.setUseCast(false);
        }
    }


}
