/*
 * Exercises the player screen under Robolectric with clips made by PlayerCase. Each test launches
 * PlayerActivity through the service or directly, advances the main looper's clock with run, and
 * then reads the control fragment's views, the video fragment's overlay and the VLC view's media
 * player. Together the tests cover playback, the controls, gestures, picture-in-picture, phone
 * calls and the switch to a mobile URI. icon and overlay read what a view currently shows.
 */
package kr.co.belrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Parcel;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.player.controls.PlayerControlsFragment;
import app.player.controls.PlayerFragment;
import app.player.controls.PlayerPreference;
import com.vlc.lib.VlcVideoView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.lib.player.PlayerUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import vlc.config.VlcOptions;

public class PlayerScreenTest extends PlayerCase {
    /**
     * Returns the resource id the drawable was created from, so a button's icon can be compared
     * with R.drawable constants.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Fails first if the info layer is hidden, so text left from an earlier action cannot pass
     * while the overlay is not showing.
     */
    static String overlay(PlayerActivity a) {
        assertEquals(View.VISIBLE, a.videoFragment.infoLayer.getVisibility());
        return a.videoFragment.infoText.getText().toString();
    }

    @Test
    public void hostPlaysItemThroughService() throws Exception {
        // Collects every CALL_BACK_RESULT broadcast; exactly one is expected once the service has
        // handled the play intent.
        List<Intent> done = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter(PlayerIntentService.CALL_BACK_RESULT));
        File subtitle = new File(MEDIA, "clip.vtt");
        Files.writeString(subtitle.toPath(), "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nHello\n");
        PlayerItem item = item("Clip", mp4());
        item.setSubtitleURI(subtitle.getPath());
        item.setVideoURI_uri(Uri.fromFile(mp4()));
        Intent send = new Intent(app(), PlayerIntentService.class).setAction(PlayerIntentService.ACTION_PLAY)
                .putExtra(PlayerIntentService.EXTRA_PLAY, item);
        Parcel parcel = Parcel.obtain();        // the host's intent crosses to the service as a parcel
        send.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The rebuilt intent carries a serialized copy of the PlayerItem, so the later check of
        // getVideoURI_uri shows the Uri comes back equal after the trip.
        send = Intent.CREATOR.createFromParcel(parcel);
        Robolectric.buildService(PlayerIntentService.class, send).create().get().onHandleIntent(send);
        // run(0) drains the looper without moving its clock, which delivers the local broadcast to
        // `done`.
        run(0);
        assertEquals(1, done.size());

        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // After 2600 ms the time reads 0:02 and the seek bar's max is 20000 for the 20 s clip, so
        // max and progress count milliseconds.
        run(2600);
        PlayerControlsFragment c = a.controlFragment;
        assertEquals("Clip", c.titleText.getText().toString());
        assertEquals("0:20", c.lengthText.getText().toString());
        assertEquals("0:02", c.timeText.getText().toString());
        assertEquals(20000, c.seekBar.getMax());
        assertTrue(c.seekBar.getProgress() >= 2000);
        VlcVideoView player = a.videoFragment.player;
        assertEquals(mp4().getPath(), player.getMediaPlayer().getMedia().location);
        assertEquals(Uri.fromFile(mp4()), a.playerItem.getVideoURI_uri());
        assertEquals(List.of(subtitle.getPath()), player.getMediaPlayer().getSlaves());
        // The native player must get exactly the options VlcOptions builds for this activity.
        assertEquals(VlcOptions.buildOptions(a), player.a.nativePlayer.options);
        assertFalse(a.videoFragment.loading);
        assertEquals(View.INVISIBLE, a.videoFragment.debugView.getVisibility());
    }

    @Test
    public void savedPositionAsksToResumeOrRestart() throws Exception {
        // Each pass saves 5000 ms under "Clip" and opens a fresh screen; choice 0 presses the
        // positive button, choice 1 the negative button, and choice 2 sends the back key.
        for (int choice = 0; choice < 3; choice++) {
            new PlayerPreference(app(), "Clip").savePlayPosition(5000);
            PlayerActivity a = open(item("Clip", mp4()));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(a.videoFragment.player.isPlaying());
            a.controlFragment.seekListener.onStopTrackingTouch(a.controlFragment.seekBar);  // no player view yet
            if (choice == 0)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            else if (choice == 1)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            else
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            run(1000);
            assertFalse(dialog.isShowing());
            long position = a.videoFragment.player.getCurrentPosition();
            // The positive button resumes near the saved point, so after 1 s, for example, 6000
            // passes; negative and back restart, so 900 passes and 5500 fails.
            assertTrue("choice " + choice + " at " + position, choice == 0 ? position >= 5000 && position < 7000 : position < 2000);
        }
    }

    @Test
    public void pauseSavesPlayingPositionAndBroadcastsIt() throws Exception {
        ActivityController<PlayerActivity> ctl = launch("PLAY_ITEM", item("Saved", mp4()));
        run(4000);
        ctl.pause();
        long saved = new PlayerPreference(app(), "Saved").getPlayPosition();
        // The saved position is 200 ms before the current one, for example 3810 when the player
        // stands at 4010.
        assertEquals(ctl.get().videoFragment.player.getCurrentPosition() - 200, saved);
        Intent sent = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "belrator.PLAYER.lastPlayTime".equals(i.getAction())).findFirst().get();
        assertEquals(saved, sent.getLongExtra("pos", 0));
        ctl.resume().recreate();                     // restored from its saved state
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1000);
        ctl.pause();
        assertTrue(new PlayerPreference(app(), "Saved").getPlayPosition() > saved);
    }

    @Test
    public void playButtonPausesAndResumesWithNextActionIcon() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(1000);
        PlayerControlsFragment c = a.controlFragment;
        // The first click pauses and shows the play icon, and the second resumes and shows the
        // pause icon.
        c.playButton.performClick();
        run(1000);
        assertFalse(a.videoFragment.player.isPlaying());
        assertEquals(R.drawable.ic_play_circle_normal_o, icon(c.playButton));
        long paused = a.videoFragment.player.getCurrentPosition();
        c.playButton.performClick();
        run(1000);
        assertTrue(a.videoFragment.player.isPlaying());
        assertEquals(R.drawable.ic_play_control_pause, icon(c.playButton));
        // One second after resuming, the position is 1000 ± 100 ms past where it paused, so the
        // paused second was not counted.
        assertEquals(paused + 1000, a.videoFragment.player.getCurrentPosition(), 100);
    }

    @Test
    public void seekBarSeeksOnReleaseWithPreviewBubble() throws Exception {
        PlayerItem item = item("Clip", mp4());
        // With the preview flag set, tracking the seek bar shows the preview layer.
        item.setIsPreview(true);
        PlayerActivity a = open(item);
        run(1000);
        PlayerControlsFragment c = a.controlFragment;
        c.seekListener.onStartTrackingTouch(c.seekBar);
        assertEquals(View.VISIBLE, a.videoFragment.previewLayer.getVisibility());
        c.seekBar.setProgress(12000);
        // A drag is imitated by setProgress plus onProgressChanged with fromUser true; the time
        // text follows to 0:12 while the player stays under 2 s, because the seek waits for
        // onStopTrackingTouch.
        c.seekListener.onProgressChanged(c.seekBar, 12000, true);
        assertTrue(a.videoFragment.previewImage.getX() >= 0);
        assertEquals("0:12", c.timeText.getText().toString());
        assertTrue(a.videoFragment.player.getCurrentPosition() < 2000);
        c.seekListener.onStopTrackingTouch(c.seekBar);
        assertEquals(12000, a.videoFragment.player.getCurrentPosition());
        assertEquals(View.INVISIBLE, a.videoFragment.previewLayer.getVisibility());
    }

    @Test
    public void gesturesSeekAndSetBrightnessAndVolume() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(5000);
        VlcVideoView player = a.videoFragment.player;
        for (int i = 0; i < 2; i++) {                       // double tap: right +10 s, then left -10 s
            float x = i == 0 ? 250 : 70;
            long before = player.getCurrentPosition();
            // Two 50 ms taps starting 150 ms apart make a double tap; x = 250 seeks forward and x
            // = 70 seeks back, each by exactly 10000 ms.
            touch(a, MotionEvent.ACTION_DOWN, x, 200, 0);
            touch(a, MotionEvent.ACTION_UP, x, 200, 50);
            touch(a, MotionEvent.ACTION_DOWN, x, 200, 150);
            touch(a, MotionEvent.ACTION_UP, x, 200, 200);
            assertEquals(before + (i == 0 ? 10000 : -10000), player.getCurrentPosition());
            run(500);
        }
        long start = player.getCurrentPosition();
        touch(a, MotionEvent.ACTION_DOWN, 100, 200, 0);     // drag right 50 px: +5 s on release
        touch(a, MotionEvent.ACTION_MOVE, 120, 202, 20);
        touch(a, MotionEvent.ACTION_MOVE, 150, 203, 40);
        // While dragging, the overlay shows the target time plus the offset but the player stays
        // put; here 50 px to the right gives +5000 ms, applied on ACTION_UP.
        assertEquals(PlayerUtils.millisToString(start + 5000) + "\n[+0:05]", overlay(a));
        assertEquals(start, player.getCurrentPosition(), 100);
        touch(a, MotionEvent.ACTION_UP, 150, 203, 60);
        assertEquals(start + 5000, player.getCurrentPosition(), 100);

        touch(a, MotionEvent.ACTION_DOWN, 60, 300, 0);      // left side upwards: brighter
        touch(a, MotionEvent.ACTION_MOVE, 61, 280, 20);
        // The first move only starts the gesture and this reading is the baseline; the next 20 px
        // upward adds 0.015 to screenBrightness.
        float first = a.getWindow().getAttributes().screenBrightness;
        touch(a, MotionEvent.ACTION_MOVE, 62, 260, 40);
        assertEquals(first + 0.015f, a.getWindow().getAttributes().screenBrightness, 1e-4);
        assertTrue(overlay(a).startsWith("Brightness\n"));
        touch(a, MotionEvent.ACTION_UP, 62, 260, 60);

        AudioManager audio = a.getSystemService(AudioManager.class);
        // The volume starts at 7; dragging 80 px downward in four 20 px moves on the right side
        // lowers it by exactly one step, to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        touch(a, MotionEvent.ACTION_DOWN, 260, 300, 0);     // right side downwards: one step quieter
        for (int i = 1; i <= 4; i++)
            touch(a, MotionEvent.ACTION_MOVE, 261, 300 + 20 * i, 20 * i);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(overlay(a).startsWith("Volume\n"));
    }

    @Test
    public void controlsShowThenHideAndSingleTapToggles() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(500);
        PlayerControlsFragment c = a.controlFragment;
        assertTrue(c.controlsVisible);
        // After another 3000 ms the controls hide and the fragment's view turns INVISIBLE.
        run(3000);
        assertFalse(c.controlsVisible);
        assertEquals(View.INVISIBLE, c.getView().getVisibility());
        // Single taps toggle the controls, first on and then off, each checked 400 ms after the
        // tap.
        for (boolean shown : new boolean[]{true, false}) {
            touch(a, MotionEvent.ACTION_DOWN, 160, 200, 0);
            touch(a, MotionEvent.ACTION_UP, 160, 200, 50);
            run(400);
            assertEquals(shown, c.controlsVisible);
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, c.getView().getVisibility());
        }
    }

    @Test
    public void sizeButtonCyclesBestFitFitScreenFull() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(500);
        PlayerControlsFragment c = a.controlFragment;
        VlcVideoView view = a.videoFragment.player;
        c.sizeButton.performClick();
        assertEquals(R.drawable.ic_play_control_screen_crop, icon(c.sizeButton));
        assertEquals("Fit screen", overlay(a));
        // Starting from Best fit, the first click scales a 160x120 picture to cover the view; a
        // 320x480 view, for example, gives max(2.0, 4.0) = 4.0.
        float cover = Math.max(view.getWidth() / 160f, view.getHeight() / 120f);
        assertEquals(cover, view.getMediaPlayer().getScale(), 1e-3);
        c.sizeButton.performClick();
        assertEquals(R.drawable.ic_play_control_screen_full, icon(c.sizeButton));
        assertEquals("Full", overlay(a));
        // Full sets the aspect ratio to the view's own width:height with scale 0, and the third
        // click returns to Best fit with no aspect ratio.
        assertEquals(view.getWidth() + ":" + view.getHeight(), view.getMediaPlayer().getAspectRatio());
        assertEquals(0, view.getMediaPlayer().getScale(), 0);
        c.sizeButton.performClick();
        assertEquals(R.drawable.ic_play_control_screen_fit, icon(c.sizeButton));
        assertEquals("Best fit", overlay(a));
        assertNull(view.getMediaPlayer().getAspectRatio());
    }

    @Test
    public void speedButtonCyclesRatesAndWraps() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(500);
        PlayerControlsFragment c = a.controlFragment;
        int[] icons = {R.drawable.ic_play_control_speed12, R.drawable.ic_play_control_speed14,
                R.drawable.ic_play_control_speed16, R.drawable.ic_play_control_speed20, R.drawable.ic_play_control_speed05};
        float[] rates = {1.2f, 1.4f, 1.6f, 2.0f, 0.5f};
        // Five clicks go 1.2, 1.4, 1.6, 2.0 and then wrap to 0.5, each with its icon and an
        // overlay such as "1.2 speed".
        for (int i = 0; i < rates.length; i++) {
            c.speedButton.performClick();
            assertEquals(icons[i], icon(c.speedButton));
            assertEquals(rates[i], a.videoFragment.player.getMediaPlayer().getRate(), 0);
            assertEquals(rates[i] + " speed", overlay(a));
        }
        long before = a.videoFragment.player.getCurrentPosition();
        run(2000);
        // At the final 0.5 rate, 2000 ms of looper time moves the player about 1000 ms.
        assertEquals(before + 1000, a.videoFragment.player.getCurrentPosition(), 100);
    }

    @Test
    public void rotateButtonTogglesLandscapeAndPortrait() throws Exception {
        ActivityController<PlayerActivity> ctl = launch("PLAY_ITEM", item("Clip", mp4()));
        View rotate = ctl.get().controlFragment.rootView.findViewById(R.id.player_overlay_rotate);
        run(500);
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ctl.get().getRequestedOrientation());
        Configuration land = new Configuration(ctl.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The next click is tested from a landscape configuration, where it asks for user portrait
        // instead of sensor landscape.
        ctl.configurationChange(land);
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, ctl.get().getRequestedOrientation());
    }

    @Test
    public void lockHidesControlsAndIgnoresGesturesUntilUnlocked() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(1000);
        PlayerControlsFragment c = a.controlFragment;
        c.rootView.findViewById(R.id.lock_overlay_button).performClick();
        assertEquals("Locked", overlay(a));
        assertEquals(View.VISIBLE, c.unlockButton.getVisibility());
        assertEquals(View.INVISIBLE, c.headerView.getVisibility());
        assertEquals(View.INVISIBLE, c.controlsContent.getVisibility());
        long before = a.videoFragment.player.getCurrentPosition();
        touch(a, MotionEvent.ACTION_DOWN, 250, 200, 0);
        touch(a, MotionEvent.ACTION_UP, 250, 200, 50);
        touch(a, MotionEvent.ACTION_DOWN, 250, 200, 150);
        touch(a, MotionEvent.ACTION_UP, 250, 200, 200);
        // While locked, a right-side double tap that would otherwise seek 10 s leaves the position
        // unchanged.
        assertEquals(before, a.videoFragment.player.getCurrentPosition());
        c.unlockButton.performClick();
        assertEquals("Unlocked", overlay(a));
        assertEquals(View.INVISIBLE, c.unlockButton.getVisibility());
        assertEquals(View.VISIBLE, c.headerView.getVisibility());
        assertEquals(View.VISIBLE, c.controlsContent.getVisibility());
    }

    @Test
    public void subtitleMenuTurnsCaptionsOffAndOn() throws Exception {
        PlayerItem item = item("Clip", mp4());
        item.setSubtitleURI(new File(MEDIA, "clip.vtt").getPath());
        PlayerActivity a = open(item);
        run(500);
        PlayerControlsFragment c = a.controlFragment;
        assertTrue(c.menu.findItem(R.id.media_cc_show).isVisible());
        assertFalse(c.menu.findItem(R.id.media_cc_hide).isVisible());
        // Showing captions writes cc.vtt, starting with "WEBVTT", into the files directory and
        // adds it as the newest slave.
        shadowOf(a).clickMenuItem(R.id.media_cc_show);
        File dummy = new File(a.getFilesDir(), "cc.vtt");
        assertTrue(Files.readString(dummy.toPath()).startsWith("WEBVTT"));
        List<String> slaves = a.videoFragment.player.getMediaPlayer().getSlaves();
        assertEquals(dummy.getPath(), slaves.get(slaves.size() - 1));
        assertTrue(c.menu.findItem(R.id.media_cc_hide).isVisible());
        assertFalse(c.menu.findItem(R.id.media_cc_show).isVisible());
        shadowOf(a).clickMenuItem(R.id.media_cc_hide);
        // The list fetched before hiding is read again, so it must reflect slaves added later;
        // hiding puts the item's own subtitle back as the newest.
        assertEquals(item.getSubtitleURI(), slaves.get(slaves.size() - 1));
        assertTrue(c.menu.findItem(R.id.media_cc_show).isVisible());
    }

    @Test
    public void pictureInPictureActionPausesAndPlaysThenStopCloses() throws Exception {
        ActivityController<PlayerActivity> ctl = launch("PLAY_ITEM", item("Clip", mp4()));
        PlayerActivity a = ctl.get();
        run(1000);
        shadowOf(a).clickMenuItem(R.id.media_PIP);
        assertTrue(a.inPipMode);
        assertFalse(a.controlFragment.controlsVisible);
        a.onPictureInPictureModeChanged(true, a.getResources().getConfiguration());
        // Each pass rebuilds the params and fires their first action: the first send pauses and
        // the second plays.
        for (boolean playing : new boolean[]{false, true}) {
            PictureInPictureParams params = a.pipBuilder.build();
            params.getActions().get(0).getActionIntent().send();
            run(100);
            assertEquals(playing, a.videoFragment.player.isPlaying());
        }
        // Leaving picture-in-picture clears inPipMode and drops the receiver to null.
        a.onPictureInPictureModeChanged(false, a.getResources().getConfiguration());
        assertFalse(a.inPipMode);
        assertNull(a.pipReceiver);

        a.onPictureInPictureModeChanged(true, a.getResources().getConfiguration());
        // Stopping while in picture-in-picture finishes the activity and releases both the VLC
        // wrapper and its native player.
        ctl.pause().stop();
        assertTrue(a.isFinishing());
        assertTrue(a.videoFragment.player.a.released);
        assertTrue(a.videoFragment.player.a.nativePlayer.released);
    }

    @Test
    public void ringingPausesAndIdleResumes() throws Exception {
        // With READ_PHONE_STATE granted, the activity registers its listener with the
        // TelephonyManager.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<PlayerActivity> ctl = launch("PLAY_ITEM", item("Clip", mp4()));
        PlayerActivity a = ctl.get();
        run(1000);
        TelephonyManager phone = a.getSystemService(TelephonyManager.class);
        assertSame(a.phoneStateListener, shadowOf(phone).getListener());
        a.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, null);
        run(100);
        assertFalse(a.videoFragment.player.isPlaying());
        a.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        run(100);
        assertTrue(a.videoFragment.player.isPlaying());
        ctl.pause().stop().destroy();
        assertSame(a.phoneStateListener, shadowOf(phone).getListener());
        // After destroy, the same listener is still recorded, but with LISTEN_NONE, so no call
        // events reach it.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void bufferingShowsPercentAndStopsAtHundred() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(500);
        PlayerFragment video = a.videoFragment;
        video.updateBuffering(45.6f);
        run(1300);
        assertEquals(View.VISIBLE, video.loadingLayer.getVisibility());
        assertEquals(View.VISIBLE, video.loadingText.getVisibility());
        // 45.6 is shown rounded as "46%" once 1300 ms have passed.
        assertEquals("46%", video.loadingText.getText().toString());
        video.updateBuffering(100f);
        // At 100 the loading layer hides at once, without running the looper.
        assertEquals(View.INVISIBLE, video.loadingLayer.getVisibility());
        assertFalse(video.loading);
    }

    @Test
    public void endOfMediaClosesPlayer() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(19000);
        // The clip lasts 20 s, so at 19000 ms the screen is still open and by 20500 ms it is
        // finishing.
        assertFalse(a.isFinishing());
        run(1500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void replayButtonPlaysMobileUriAgain() throws Exception {
        PlayerItem item = item("Clip", mp4());
        item.setMobileURI("file://" + mp4().getPath());
        PlayerActivity a = open(item);
        run(3000);
        a.findViewById(R.id.button2).performClick();
        run(1000);
        assertTrue(item.IsChangeMobile);
        assertEquals(item.getMobileURI(), a.videoFragment.player.getMediaPlayer().getMedia().location);
        assertTrue(a.videoFragment.player.getCurrentPosition() < 2000);
    }

    @Test
    public void unsupportedCodecSwitchesToMobileUriOnce() throws Exception {
        // The wmv2/wmav2 clip should switch within one second to the mp4 given as mobile URI and
        // play it, showing the mp4's length of 0:20.
        PlayerItem item = item("Clip", clip("clip.wmv", "-c:v", "wmv2", "-c:a", "wmav2"));
        item.setMobileURI(mp4().getPath());
        PlayerActivity a = open(item);
        run(1000);
        assertTrue(item.IsChangeMobile);
        VlcVideoView player = a.videoFragment.player;
        assertEquals(mp4().getPath(), player.getMediaPlayer().getMedia().location);
        assertTrue(player.isPlaying());
        assertEquals("0:20", a.controlFragment.lengthText.getText().toString());
    }

    @Test
    public void codecListAndPictureSizeDecideTheMobileSwitch() throws Exception {
        PlayerItem item = item("Clip", mp4());
        PlayerActivity a = open(item);
        run(500);
        // Only "H.264" with "AAC" counts as supported; each of the eight pairs is tried at heights
        // 120 and 0, 16 calls in all.
        String[][] cases = {{"RealVideo 4.0", "AAC"}, {"On2 VP7", "AAC"}, {"Intel Indeo Video 5", "AAC"},
                {"H.264", "Windows Media Audio 2"}, {"FLV (Flash Video)", "AAC"}, {"", "AAC"}, {"H.264", ""},
                {"H.264", "AAC"}};
        for (String[] codecs : cases) {
            for (int height : new int[]{120, 0}) {
                a.videoFragment.player.a.videoCodec = codecs[0];
                a.videoFragment.player.a.audioCodec = codecs[1];
                a.videoFragment.player.a.videoHeight = height;
                a.videoFragment.eventPlay(true);
                boolean supported = codecs[0].equals("H.264") && codecs[1].equals("AAC") && height > 0;
                // Message 900 is queued exactly when the pair is unsupported or the height is 0;
                // it is removed after each check so the next one starts empty.
                assertEquals(String.join("/", codecs) + " " + height, !supported, a.handler.hasMessages(900));
                a.handler.removeMessages(900);
            }
        }
        // Once IsChangeMobile is set, even an unsupported codec queues nothing, so the switch
        // happens only once.
        item.IsChangeMobile = true;
        a.videoFragment.player.a.videoCodec = "RealVideo 4.0";
        a.videoFragment.eventPlay(true);
        assertFalse(a.handler.hasMessages(900));
    }
}
