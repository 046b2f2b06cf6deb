/*
 * Full-screen video playback screen that starts either a grid-streamed file or a plain PlayerItem
 * taken from the launch intent, hosting a player fragment and an overlay-controls fragment. Touch
 * gestures go through a GestureDetectorCompat: tapping toggles the controls, a double tap seeks
 * ten seconds back or forward, a horizontal drag builds a seek applied on release, and a vertical
 * drag changes brightness on the left half or volume on the right. Timed UI changes (showing and
 * hiding controls, clearing the info overlay) are queued as messages on a main-looper handler, so
 * later calls cancel and re-post them. Lifecycle callbacks save a resume position and pause or
 * resume the grid download stream. Picture-in-picture mode gets one play/pause action, delivered
 * back as a "media_control" broadcast to a receiver registered only while in that mode.
 */
package kr.co.belrator.lib.player;

import vlcplayer.VlcPlayerState;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import app.player.controls.BackKeyRestartListener;
import app.player.controls.CallStateListener;
import app.player.controls.MediaControlReceiver;
import app.player.controls.PlayerControlsFragment;
import app.player.controls.PlayerFragment;
import app.player.controls.PlayerMessageHandler;
import app.player.controls.PlayerPreference;
import app.player.controls.ResumeDialogListener;
import app.player.controls.RestartDialogListener;

import java.io.File;
import java.util.ArrayList;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.grid.DownloadThread;
import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.grid.GridPlayHelper;
import kr.co.belrator.mstreamgrid.Streaming;

public class PlayerActivity extends AppCompatActivity implements
        View.OnClickListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /**
     * Static reference to the most recently created activity, assigned in onCreate so other
     * components can reach it.
     */
    public static PlayerActivity instance;

    /**
     * Delay in milliseconds before queued control-hide messages fire, used by showOverlayControls
     * and scheduleHideControls.
     */
    public final int hideDelayMillis = 3000;

    /**
     * Filled from the "GRID_ITEM" intent extra in onPostCreate; it stays null for plain PlayerItem
     * playback.
     */
    public GridFileInfo gridFileInfo = null;
    /**
     * Created once in onPostCreate for grid playback; a non-null value is what makes onStop and
     * onResume pause and resume the download stream.
     */
    public GridPlayHelper gridPlayHelper = null;

    /**
     * Receives every touch from onTouchEvent and calls back this activity as both the gesture and
     * the double-tap listener.
     */
    public GestureDetectorCompat gestureDetector;

    public PlayerFragment videoFragment;
    public PlayerControlsFragment controlFragment;
    public View containerView;
    /**
     * Registered when picture-in-picture starts and unregistered and nulled when it ends, so it is
     * non-null only in that mode.
     */
    public MediaControlReceiver pipReceiver;
    /**
     * Current item; its Title keys the saved resume position, and it must be set before
     * updatePreviewControls or saveResumePosition run.
     */
    public PlayerItem playerItem = null;

    /**
     * Created only on API 26 and later; every PiP call checks it for null, so older devices never
     * enter picture-in-picture.
     */
    public PictureInPictureParams.Builder pipBuilder = null;

    // message ids handled by the message handler
    private final static int MSG_HIDE_CONTROL = 2;
    /**
     * Show and hide are separate messages, so a pending hide can be cancelled without touching a
     * show.
     */
    private final static int MSG_SHOW_CONTROL = 1;
    private final static int MSG_HIDE_OVERLAY = 11;
    /**
     * Posted by updatePipActions when the item has a saved start position.
     */
    private final static int MSG_UPDATE_PLAY_POS = 12;

    private final static int SCROLL_NONE = 0;
    private final static int SCROLL_HORIZONTAL = 1;
    private final static int SCROLL_VERTICAL = 2;
    /**
     * Direction lock for the current drag: set by the first onScroll event that moves on both
     * axes, and reset to SCROLL_NONE on ACTION_UP.
     */
    public int scrollMode = SCROLL_NONE;
    private final static int TOUCH_NONE = 0;
    private final static int TOUCH_LEFT = 1;
    private final static int TOUCH_RIGHT = 2;
    /**
     * Which half of the screen the current gesture began on, recorded in onDown and used to pick
     * brightness or volume.
     */
    public int touchSide = TOUCH_NONE;
    /**
     * Accumulated horizontal drag in units of 100 ms, so a total rightward drag of 30 pixels seeks
     * 3000 ms when the finger lifts.
     */
    public long seekOffset = 0;
    /**
     * While true, the next brightness gesture first seeds the window brightness from the system
     * setting and then clears this flag.
     */
    public boolean brightnessInitialized = true;

    public AudioManager audioManager;
    /**
     * volumeCounter throttles volume steps: it starts at 6 and resets to 6 whenever it reaches a
     * multiple of 10, so only every fourth call changes the volume.
     */
    public int maxVolume, volumeCounter = 6;

    /**
     * Set before entering picture-in-picture and kept in step by onPictureInPictureModeChanged;
     * onPause and onStop branch on it.
     */
    public Boolean inPipMode = false;
    /**
     * Records in onCreate whether "player.log" exists in the app's internal files directory.
     */
    public boolean logFileExists = false;

    public PlayerActivity() {

    }

    /**
     * Bound to the main looper, so every delayed UI message runs on the UI thread whatever thread
     * posts it.
     */
    public final PlayerMessageHandler handler = new PlayerMessageHandler(this, Looper.getMainLooper());

    /**
     * Does nothing unless the player reports it is playing. A position past the first second and
     * more than three seconds before the end is stored 200 ms early and broadcast as
     * "belrator.PLAYER.lastPlayTime". For example, 60000 ms into a 600000 ms video stores 59800.
     * Any other position clears the saved value, so the next start begins from zero.
     */
    public final void saveResumePosition() {
        PlayerPreference playerPreference = new PlayerPreference(this, playerItem.Title);
        long pos;

        if (videoFragment.player.a.isPlaying()) {
            pos = videoFragment.player.getCurrentPosition();
            if (pos > 1000 && pos < videoFragment.player.getDuration() - 3000) {
                pos = pos - 200;
                playerPreference.savePlayPosition(pos);

                Intent intent = new Intent();
                intent.setAction("belrator.PLAYER.lastPlayTime");
                intent.putExtra("pos", pos);
                sendBroadcast(intent);

            } else  // START/END --> clear
                playerPreference.clearPlayPosition();
        }
    }

    /**
     * Created at field initialisation with this activity, registered for call-state changes in
     * onCreate and removed with LISTEN_NONE in onDestroy.
     */
    public final CallStateListener phoneStateListener = new CallStateListener(this);

    /**
     * Gets its step count from volumeCounter: starting from 6, calls bring it to 7, 8, 9 and 10,
     * and only the fourth passes the modulo test and resets it. A negative distanceY (finger
     * moving down) lowers the music stream volume by one and a positive one raises it. The result
     * is clamped to 0..maxVolume and shown as a percentage; for example, 7 of 15 shows 46%.
     */
    public final void adjustVolume(float distanceY) {
        if (++volumeCounter % 10 == 0) {
            volumeCounter = 6;
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (distanceY < 0)
                vol = vol - 1;
            else
                vol = vol + 1;

            if (vol <= 0)
                vol = 0;

            vol = Math.min(Math.max(vol, 0), maxVolume);

            if (vol >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                LogUtils.d("mPlayerActivity", "doVolumeTouch  vol= " + vol + " max=" + maxVolume);
                int percent = (int) ((float) vol / maxVolume * 100f);

                showOverlayText(getString(R.string.volume) + "\n" + percent + "%");
            }
        }
    }

    /**
     * Adjusts only this window's brightness, not the system setting. The first call reads the
     * system value (0 to 255) and scales it to 0..1, falling back to 0.01 if the setting is
     * missing. Each call then moves the brightness by 0.015, down for a negative distanceY,
     * clamped to 0.01..1. For example, 0.5 becomes 0.515 and is shown as 51%.
     */
    public final void adjustBrightness(float distanceY) {
        if (brightnessInitialized) {
            float brightnessTemp = 0.01f;
            try {
                brightnessTemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightnessTemp;
            getWindow().setAttributes(lp);
            brightnessInitialized = false;
        }

        // Attributes are read again so the step applies on top of the value just seeded.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();

        float brightness = lp.screenBrightness;
        if (distanceY < 0)
            brightness = brightness - 0.015f;
        else
            brightness = brightness + 0.015f;

        lp.screenBrightness = Math.min(Math.max(brightness, 0.01f), 1);
        getWindow().setAttributes(lp);
        LogUtils.d("mPlayerActivity", "brightness::" + lp.screenBrightness);

        int percent = (int) (lp.screenBrightness * 100);
        showOverlayText(getString(R.string.brightness) + "\n" + percent + "%");
    }

    /**
     * Pauses the grid download and marks the helper pending, so only a resume that follows a stop
     * restarts streaming. It then saves the resume position while the player may still be playing.
     * In picture-in-picture, a stop means the PiP window is no longer shown, so the player is
     * released and the activity finishes.
     */
    @Override
    public final void onStop() {
        super.onStop();

        LogUtils.i("mPlayerActivity", "onStop");

        if (gridPlayHelper != null) {
            // Checked and cleared by onResume.
            gridPlayHelper.pending = true;

            if (GridPlayHelper.mDownloadGridThread != null) {
                try {
                    LogUtils.d("GridPlayHelper", "pauseGrid  is OK");
                    DownloadThread downloadThread = GridPlayHelper.mDownloadGridThread;
                    Streaming streaming = DownloadThread.streaming;
                    if (streaming != null) {
                        streaming.pauseStreaming();
                        downloadThread.paused = true;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                LogUtils.w("GridPlayHelper", "pauseGrid  is null");

            }
        }

        saveResumePosition();

        if (inPipMode == true) {
            LogUtils.i("mPlayerActivity", "PIP onStop");

            if (gridPlayHelper != null)
                GridPlayHelper.stopPlayer();

            VlcPlayerState mediaPlayer = videoFragment.player.a;
            if (mediaPlayer != null) {
                // The listener is detached and released is set before stopping, so callbacks
                // raised during stop and native release are not delivered to this activity.
                mediaPlayer.listener = null;
                mediaPlayer.released = true;
                mediaPlayer.stop();
                mediaPlayer.nativePlayer.release();
            }

            audioManager = null;

            finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Releases the player the same way onStop does in picture-in-picture, and unregisters the
     * call-state listener. finish() is called before super.onDestroy().
     */
    @Override
    public final void onDestroy() {
        LogUtils.i("mPlayerActivity", "onDestroy~~~111");

        if (gridPlayHelper != null)
            GridPlayHelper.stopPlayer();

        VlcPlayerState mediaPlayer = videoFragment.player.a;
        if (mediaPlayer != null){
            mediaPlayer.listener = null;
            mediaPlayer.released = true;
            mediaPlayer.stop();
            mediaPlayer.nativePlayer.release();
        }

        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        audioManager = null;

        finish();

        super.onDestroy();


        LogUtils.i("mPlayerActivity", "onDestroy~~~222");
    }

    /**
     * Streaming resumes only when the pending flag set by onStop is present, so the first resume
     * after creation leaves the download thread alone. The player is then started whenever the
     * fragment and its player exist.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (gridPlayHelper != null) {
            if (gridPlayHelper.pending == true) {
                gridPlayHelper.pending = false;

                if (GridPlayHelper.mDownloadGridThread != null) {
                    try {
                        LogUtils.d("GridPlayHelper", "pauseGrid  is OK");
                        DownloadThread downloadThread = GridPlayHelper.mDownloadGridThread;
                        Streaming streaming = DownloadThread.streaming;
                        if (streaming != null) {
                            streaming.resumeStreaming();
                            downloadThread.paused = false;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    LogUtils.w("GridPlayHelper", "pauseGrid  is null");

                }
            }
        }


        if (videoFragment != null && videoFragment.player != null) {
            videoFragment.player.start();
        }

        LogUtils.i("mPlayerActivity", "onResume");

    }

    /**
     * The position is saved before the early return, so it is kept in picture-in-picture too.
     * Playback is left running there, since the activity is paused while its PiP window is still
     * showing video.
     */
    @Override
    public final void onPause() {
        super.onPause();

        saveResumePosition();

        if (inPipMode == true)
            return;

        LogUtils.i("mPlayerActivity", "onPause");

        videoFragment.player.pause();
    }

    public final void onUserLeaveHint() {
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Window features, bar colours and the cutout mode are set before super.onCreate and
     * setContentView. The title-less feature has to be requested before content is added.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_overlay));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black_overlay));
        }

        // Cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges cutout mode lets the video lay out into a display cutout on the short
            // edges in landscape.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.
                            LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // 1. 앱의 내부 저장소 디렉토리 경로 얻기
        File internalStorageDir = getFilesDir();

        // 2. 파일 경로 설정
        File logFile = new File(internalStorageDir.getPath() + File.separator + "player.log");
        LogUtils.i("mPlayerActivity", "oncreate", logFile.getPath());

        // 3. 파일 존재 여부 확인
        logFileExists = logFile.exists();

        containerView = findViewById(R.id.container);

        // Published before the fragments are added, so code running during their creation can
        // already reach this activity through instance.
        instance = this;

        // Queues an immediate show and a hide after hideDelayMillis, so the controls appear
        // briefly when the screen opens.
        showOverlayControls(true);

        gestureDetector = new GestureDetectorCompat(this, this);
        // Set the gesture detector as the double tap
        // listener.
        gestureDetector.setOnDoubleTapListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for adjustVolume's clamp and the divisor of its percentage.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);

        LogUtils.d("mPlayerActivity", "onCreate");
        if (findViewById(R.id.player_layout) != null) {

            // On recreation the fragment manager restores both fragments, so they are not added a
            // second time; the restored ones are taken up instead.
            if (savedInstanceState != null) {
                for (Fragment restored : getSupportFragmentManager().getFragments()) {
                    if (restored instanceof PlayerFragment)
                        videoFragment = (PlayerFragment) restored;
                    else if (restored instanceof PlayerControlsFragment)
                        controlFragment = (PlayerControlsFragment) restored;
                }
            } else {
                videoFragment = new PlayerFragment();
                // Both fragments receive the same launch extras.
                videoFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.player_layout, videoFragment).commit();

                controlFragment = new PlayerControlsFragment();
                controlFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.player_layout, controlFragment).commit();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipBuilder = new PictureInPictureParams.Builder();
        }


        // A failure to register the call-state listener is only logged, and creation continues.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            LogUtils.e("mPlayerActivity", "telLestener:" + e.getMessage());
        }


        // delayed message for the message handler, five seconds after creation
        handler.removeMessages(13);
        // Any earlier copy is removed first, so only one message with id 13 is ever pending.
        handler.sendEmptyMessageDelayed(13, 5000);
    }

    /**
     * Playback starts here, after onCreate has created the fragments. "GRID_ITEM" takes precedence
     * over "PLAY_ITEM". The grid helper is created only once, and a PlayerItem goes through the
     * resume check. Any exception is logged rather than thrown.
     */
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogUtils.i("mPlayerActivity", "post create", "start");
        try {
            Intent intent = getIntent();
            if (intent.getSerializableExtra("GRID_ITEM") != null) {
                gridFileInfo = (GridFileInfo) intent.getSerializableExtra("GRID_ITEM");

                if (gridPlayHelper == null) {
                    LogUtils.i("mPlayerActivity", "post create", "grid_object");

                    gridPlayHelper = new GridPlayHelper(this, gridFileInfo);

                    LogUtils.i("mPlayerActivity", "post create localfilename", gridFileInfo.getLocalFilename());

                    gridPlayHelper.launchPlayer();

                }
            } else if (intent.getSerializableExtra("PLAY_ITEM") != null) {
                LogUtils.i("mPlayerActivity", "post create", "play_object");
                playerItem = (PlayerItem) intent.getSerializableExtra("PLAY_ITEM");
                playWithResumeCheck(playerItem);
            }
        } catch (Exception e) {
            LogUtils.e("mPlayerActivity", e.getMessage());
        }
    }

    /**
     * The detector sees every event first. A drag's up event is not consumed there because onFling
     * returns false, so it reaches the release branch. That branch applies the accumulated
     * horizontal seek and resets the drag state for the next gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.d("mPlayerActivity", "ACTION_UP");

            if (scrollMode == SCROLL_HORIZONTAL) {
                // seekOffset is in 100 ms units; an offset of -25 seeks back 2500 ms.
                videoFragment.seekBy(seekOffset * 100);
                seekOffset = 0;
            }

            scrollMode = SCROLL_NONE;
            touchSide = TOUCH_NONE;
        }

        return super.onTouchEvent(event);
    }


    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * On API 21 and later, finishAndRemoveTask also removes the task from the recent-apps list.
     * Every finish() call in this class goes through this path.
     */
    @Override
    public final void finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i("mPlayerActivity", "finishAndRemoveTask OK");
            super.finishAndRemoveTask();
        } else {
            LogUtils.i("mPlayerActivity", "finishAndRemoveTask VERSION");
            super.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button2) {
            GridPlayHelper.stopPlayer();
            videoFragment.playVideo(playerItem, true);    // 다시 실행
        } else if (id == R.id.button3) {
            LogUtils.d("mPlayerActivity", "3333333");
        }
    }

    /**
     * Loads the saved position for the item's title into StartPlayPos. A positive value shows a
     * non-cancelable dialog whose buttons and back key are handled by the resume, restart and
     * back-key listeners. Zero or less starts playback immediately through preparePlayback.
     */
    public final void playWithResumeCheck(PlayerItem item) {
        if (item == null)
            return;

        this.playerItem = item;

        PlayerPreference playerPreference = new PlayerPreference(this, item.Title);
        item.StartPlayPos = playerPreference.getPlayPosition();
        long resumePosition = item.StartPlayPos;
        if (resumePosition > 0) {
            // ------- resume check
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle(R.string.dialog_title_guide);
            dialog.setMessage(R.string.dialog_saved_resume_position);
            dialog.setCancelable(false);
            // 이어보기 이벤트 처리
            dialog.setPositiveButton(R.string.dialog_saved_resume_position_y, new ResumeDialogListener(this));
            // 처음부터 보기
            dialog.setNegativeButton(R.string.dialog_saved_resume_position_n, new RestartDialogListener(this));

            dialog.setOnKeyListener(new BackKeyRestartListener(this));

            dialog.show();
        } else {
            preparePlayback(item);
            item.StartTime = System.currentTimeMillis();
        }
    }

    /**
     * The controls fragment is pointed at the player and given the item before playVideo.
     * StartTime is taken after playback is requested.
     */
    public final void preparePlayback(PlayerItem item) {
        if (item == null)
            return;

        controlFragment.videoView = videoFragment.player;
        controlFragment.setPlayItem(item);

        videoFragment.playVideo(item, false);
        item.StartTime = System.currentTimeMillis();

    }

    /**
     * Only on API 26 and later with a builder does it do anything. It sets inPipMode before
     * entering, then cancels queued show and hide messages and hides the controls so they do not
     * appear inside the PiP window.
     */
    public final void enterPictureInPicture() {
        LogUtils.d("mPlayerActivity", "pictureInPictureMode");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pipBuilder != null) {
            inPipMode = true;
            enterPictureInPictureMode(pipBuilder.build());

            if (handler.hasMessages(MSG_SHOW_CONTROL) == true)
                handler.removeMessages(MSG_SHOW_CONTROL);

            if (handler.hasMessages(MSG_HIDE_CONTROL) == true)
                handler.removeMessages(MSG_HIDE_CONTROL);

            controlFragment.hideControls();
        }
    }


    /**
     * Returns without change unless the current item is a preview, then forwards the visibility to
     * the player fragment; playerItem must be non-null.
     */
    public final void updatePreviewControls(boolean visible) {
        LogUtils.d("mPlayerActivity", "showOverlayControls:" + visible);


        LogUtils.d("mPlayerActivity", "showOverlayControls preview:" + playerItem.getIsPreview());

        if (playerItem.getIsPreview() == false)
            return;


        if (visible == true) {
            videoFragment.showPreview(true);
        } else {
            videoFragment.showPreview(false);
        }
    }

    /**
     * On entering picture-in-picture, the action icon is set to match whether the player is
     * playing, and the "media_control" receiver is registered. API 33 and later require an
     * explicit exported flag, which matters because the PiP action's PendingIntent is an implicit
     * broadcast. On leaving, the receiver is removed, and the controls are shown if playback is
     * paused.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            // Started Picture-in-Picture mode
            LogUtils.d("mPlayerActivity", "onStart PIP");

            inPipMode = true;

            updatePipActions(videoFragment.player.isPlaying());
            pipReceiver = new MediaControlReceiver(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(pipReceiver,  new IntentFilter("media_control"), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(pipReceiver, new IntentFilter("media_control"));
            }
        } else {
            // Closed Picture-in-Picture mode
            LogUtils.d("mPlayerActivity", "onStart NOT PIP");
            inPipMode = false;
            unregisterReceiver(pipReceiver);
            pipReceiver = null;

            if (videoFragment.player != null) {
                if (videoFragment.player.isPlaying() == false) {
                    showOverlayControls(true);
                }
            }
        }
    }

    // 화면 터치로 UI 조작 이벤트 start here =================================

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Toggles using the controls fragment's own visibility flag; returning false leaves the
        // tap unconsumed.
        if (controlFragment.controlsVisible == true) {
            showOverlayControls(false);
        } else {
            showOverlayControls(true);
        }


        return false;
    }


    @Override
    public final boolean onDoubleTap(MotionEvent e) {

        LogUtils.d("mPlayerActivity", "onDoubleTap: ");

        // While the unlock button is visible the tap is consumed without seeking.
        if (controlFragment.unlockButton.getVisibility() == View.VISIBLE) // unlock status
            return true;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // screen right, left info
        final int screenWidth = displaymetrics.widthPixels;
        // The split is at half the display width; on a 1080-pixel-wide screen, x = 300 seeks back
        // 10 s and x = 700 seeks forward 10 s.
        if (e.getX() < (screenWidth / 2)) {   // left
            videoFragment.seekBy(-10000);
        } else {    // right
            videoFragment.seekBy(+10000);
        }

        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Records the starting half for the vertical brightness and volume split. Returning true marks
     * the down event as handled, so onTouchEvent returns early for it.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        LogUtils.d("mPlayerActivity", "onDown: ");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // screen right, left info
        final int screenWidth = displaymetrics.widthPixels;
        if (e.getX() < (screenWidth / 2)) {
            touchSide = TOUCH_LEFT;
        } else {
            touchSide = TOUCH_RIGHT;
        }

        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Ignores drags when a fragment or the player is missing, when the unlock button is visible,
     * when playback is paused, or when the drag starts within 20 pixels of the top or 40 pixels of
     * either side. Exceptions return false.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        String TAG = "onScroll: ";
        String SCROLLING_HORIZONTAL = "onScroll: SCROLLING_HORIZONTAL <---> ";


        if (videoFragment == null)
            return false;

        if (videoFragment.player == null)
            return false;

        if (controlFragment == null)
            return false;


        if (controlFragment.unlockButton.getVisibility() == View.VISIBLE) // unlock status
            return false;

        if (videoFragment.player.isPlaying() == false) {
            return false;
        }

        if (e1.getY() < 20)
            return false;

        if (e1.getX() < 40)
            return false;

        if (e1.getX() > getWindow().getDecorView().getWidth() - 40)
            return false;

        try {
            final float xGesture;
            final float yGesture;

            yGesture = e2.getY() - e1.getY();
            xGesture = e2.getX() - e1.getX();

            LogUtils.d("mPlayerActivity", TAG + xGesture + " : " + yGesture);

            // The direction locks on the first event that has moved at least one pixel on both
            // axes. For example, dx = 15 and dy = 4 locks horizontal until release; a perfectly
            // straight drag leaves the mode at none.
            if (Math.abs(xGesture) >= 1 && Math.abs(yGesture) >= 1) {
                if (scrollMode == SCROLL_NONE) {
                    if (Math.abs(xGesture) > Math.abs(yGesture)) {
                        scrollMode = SCROLL_HORIZONTAL;
                    } else
                        scrollMode = SCROLL_VERTICAL;
                }
            }

            switch (scrollMode) {
                case SCROLL_HORIZONTAL:
                    // distanceX is the last position minus the current one, so dragging right
                    // makes it negative and increases seekOffset.
                    seekOffset -= (long) distanceX;

                    // Target position in milliseconds; when it is negative, both the time and the
                    // offset fields display 00:00, and a "+" prefix appears only for a
                    // non-negative offset.
                    final long time = videoFragment.player.getCurrentPosition() + seekOffset * 100;

                    showOverlayText(String.format("%s\n[%s%s]", (time >= 0)
                                    ? PlayerUtils.millisToString(time)
                                    : "00:00",
                            (seekOffset * 100) >= 0 ? "+" : "",
                            (time >= 0) ? PlayerUtils.millisToString(seekOffset * 100) : "00:00"
                    ));
                    LogUtils.d("mPlayerActivity", SCROLLING_HORIZONTAL + seekOffset);
                    break;
                case SCROLL_VERTICAL:
                    // A zero distanceY, or a drag whose start side was not recorded, changes
                    // nothing.
                    if (distanceY > 0f) {
                        if (touchSide == TOUCH_LEFT) { // left 화면 밝기 조작

                            adjustBrightness(distanceY);
                            break;
                        } else if (touchSide == TOUCH_RIGHT) {   // right 화면 볼륨 조작

                            adjustVolume(distanceY);
                            break;
                        }
                    } else if (distanceY < 0f) {
                        if (touchSide == TOUCH_LEFT) { // left 화면 밝기 조작

                            adjustBrightness(distanceY);
                            break;
                        } else if (touchSide == TOUCH_RIGHT) {   // right 화면 볼륨 조작

                            adjustVolume(distanceY);
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Each call cancels the pending overlay-hide message and re-posts it 200 ms later, so
     * continuous drag updates keep the text visible until 200 ms after the last one.
     */
    public final void showOverlayText(String text) {
        videoFragment.infoLayer.setVisibility(View.VISIBLE);
        videoFragment.infoText.setText(text);
        handler.removeMessages(MSG_HIDE_OVERLAY);
        handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 200);
    }

    /**
     * Showing cancels any pending hide, posts an immediate show and a hide after hideDelayMillis,
     * so repeated calls restart the timer. Hiding cancels the pending hide and posts a new one
     * with no delay.
     */
    public final void showOverlayControls(boolean visible) {
        LogUtils.d("mPlayerActivity", "showOverlayControls:" + visible);
        if (visible == true) {
            handler.removeMessages(MSG_HIDE_CONTROL);

            Message msg = handler.obtainMessage(MSG_SHOW_CONTROL);
            handler.sendMessageDelayed(msg, 0);

            Message msg2 = handler.obtainMessage(MSG_HIDE_CONTROL);
            handler.sendMessageDelayed(msg2, hideDelayMillis);

        } else {
            handler.removeMessages(MSG_HIDE_CONTROL);
            Message hmsg = handler.obtainMessage(MSG_HIDE_CONTROL);
            handler.sendMessageDelayed(hmsg, 0);
        }
    }

    /**
     * Cancels any queued show as well as any queued hide, so the only thing left pending is one
     * hide after hideDelayMillis.
     */
    public final void scheduleHideControls() {
        handler.removeMessages(MSG_HIDE_CONTROL);
        handler.removeMessages(MSG_SHOW_CONTROL);

        Message msg = handler.obtainMessage(MSG_HIDE_CONTROL);
        handler.sendMessageDelayed(msg, hideDelayMillis);

    }

    /**
     * Returns early with no item. A saved start position queues an update-position message after
     * 50 ms. While playing it offers a pause action (control type 2), otherwise a play action
     * (control type 1).
     */
    public final void updatePipActions(boolean play) {
        if (playerItem == null)
            return;

        if (playerItem.StartPlayPos > 0) {
            Message msg = handler.obtainMessage(MSG_UPDATE_PLAY_POS);
            handler.sendMessageDelayed(msg, 50);
        }

        LogUtils.d("mPlayerActivity", inPipMode + "");

        // control types: 1 = play, 2 = pause
        if (play) {
            LogUtils.i("mPlayerActivity", "pip update aaaaaaaaaaa");

            // Play and pause use different request codes because PendingIntent identity ignores
            // extras. With a shared code, both would resolve to one PendingIntent holding the
            // first control_type.
            setPipAction(R.drawable.cast_ic_expanded_controller_pause, "pause", 2, 2);
        } else {
            LogUtils.i("mPlayerActivity", "pip update bbbbbbbbbbbbbbb");

            setPipAction(R.drawable.cast_ic_expanded_controller_play, "play", 1, 1);
        }
    }

    /**
     * Builds a list of at most one RemoteAction, so each call replaces every earlier PiP action.
     * The action fires an immutable broadcast of "media_control" carrying control_type. The
     * builder is updated and applied to the live window with setPictureInPictureParams, so the
     * change shows while PiP is already open.
     */
    public final void setPipAction(int iconId, String title, int controlType, int requestCode) {
        ArrayList<RemoteAction> actions = new ArrayList<RemoteAction>();
        int flags = PendingIntent.FLAG_IMMUTABLE;

        PendingIntent actionIntent = PendingIntent.getBroadcast(this,
                requestCode,
                new Intent("media_control")
                        .putExtra("control_type", controlType),
                flags);

        Icon optIco = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            optIco = Icon.createWithResource(this, iconId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            actions.add(new RemoteAction(optIco, title, title, actionIntent));
        }

        if (pipBuilder != null) {
            LogUtils.i("mPlayerActivity", "pip pipBuilder 55555555555555");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtils.i("mPlayerActivity", "pip pipBuilder 66");

                pipBuilder.setActions(actions);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtils.i("mPlayerActivity", "pip pipBuilder 787878787");

                setPictureInPictureParams(pipBuilder.build());
            }
        }
    }

}
