package kr.co.belrator.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

/** What the player tests share: media made with ffmpeg, opening the screen, running its looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerCase {
    static final File MEDIA = new File("target/media").getAbsoluteFile();

    /** View animations step only when drawn, so the endless loading spin cannot keep a run going. */
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    /** A 20 s clip of ffmpeg's test picture and a tone, in the given codecs. */
    static File clip(String name, String... codecs) throws Exception {
        File file = new File(MEDIA, name);
        if (!file.exists()) {
            MEDIA.mkdirs();
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                    "testsrc=duration=20:size=160x120:rate=5", "-f", "lavfi", "-i", "sine=duration=20"));
            cmd.addAll(List.of(codecs));
            cmd.add(file.getPath());
            assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        }
        return file;
    }

    static File mp4() throws Exception {
        return clip("clip.mp4", "-c:v", "libx264", "-c:a", "aac", "-b:a", "32k", "-movflags", "+faststart");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PlayerItem item(String title, File video) {
        PlayerItem item = new PlayerItem();
        item.Title = title;
        item.setVideoURI(video.getPath());
        return item;
    }

    /** The screen as the service starts it, created, started and resumed. */
    static ActivityController<PlayerActivity> launch(String extra, Serializable item) {
        return Robolectric.buildActivity(PlayerActivity.class, new Intent(app(), PlayerActivity.class)
                .putExtra(extra, item)).setup();
    }

    static PlayerActivity open(PlayerItem item) {
        return launch("PLAY_ITEM", item).get();
    }

    /** Runs the main looper for the given time of its clock. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in step with real time, for the grid engine's threads. */
    static void runReal(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            run(100);
            Thread.sleep(100);
        }
    }

    /** Hands the screen a touch event, at the given offset from now on the looper's clock. */
    static void touch(PlayerActivity a, int action, float x, float y, long at) {
        long now = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(now, now + at, action, x, y, 0));
    }
}
