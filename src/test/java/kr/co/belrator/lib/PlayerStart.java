/*
 * Launches the player by hand inside Robolectric, using system properties. A grid payload file
 * with an optional key, or a video address with an optional title, subtitle and mobile address,
 * becomes the intent for PlayerIntentService. The service's onHandleIntent runs on its own daemon
 * thread while the test thread calls PlayerCase.runReal(100) until an activity start is recorded.
 * That start is then built as a PlayerActivity, which prints a status line from screen() each
 * second, is saved as a PNG by screenshot() and is then taken down.
 */
package kr.co.belrator.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** The host app's part: run with -Dvideo=... or -Dgrid=... (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both properties default to empty, so an absent one counts as not given. Grid is tested
        // first and wins when both are set.
        String video = System.getProperty("video", ""), grid = System.getProperty("grid", "");
        Intent intent = new Intent(app, PlayerIntentService.class);
        if (!grid.isEmpty()) {
            File f = new File(grid);
            // isFile is false both for a missing path and for a directory. Either way the run
            // prints a note and returns without failing the test.
            if (!f.isFile()) {
                System.out.println("PlayerStart: no payload file " + grid);
                return;
            }
            GridFileInfo info = new GridFileInfo(app);
            // The file text is trimmed so that a trailing newline does not reach the decoder. With
            // no -Dkey, the empty string is passed as the key.
            info.setParseEncodeJson(Files.readString(f.toPath()).trim(), System.getProperty("key", ""));
            intent.setAction(PlayerIntentService.ACTION_GRID).putExtra(PlayerIntentService.EXTRA_GRID, info);
        } else if (!video.isEmpty()) {
            PlayerItem item = new PlayerItem();
            item.Title = System.getProperty("title", "");
            item.setVideoURI(video);
            // The subtitle and mobile addresses are set only when their property exists. Writing
            // -Dsubtitle= with no value still passes an empty string.
            if (System.getProperty("subtitle") != null) item.setSubtitleURI(System.getProperty("subtitle"));
            if (System.getProperty("mobile") != null) item.setMobileURI(System.getProperty("mobile"));
            intent.setAction(PlayerIntentService.ACTION_PLAY).putExtra(PlayerIntentService.EXTRA_PLAY, item);
        } else {
            System.out.println("PlayerStart: give -Dvideo=<file or URL> or -Dgrid=<payload file>");
            return;
        }
        // View animations step only when drawn, so the endless loading spin cannot keep a run going.
        ShadowView.setUseRealViewAnimations(true);
        // The service's worker thread: starts the activity, sleeps 5 s, then broadcasts.
        PlayerIntentService service = Robolectric.buildService(PlayerIntentService.class, intent).create().get();
        // onHandleIntent is called directly on a separate thread so that its sleep does not block
        // the test thread, which keeps polling below.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        // As a daemon, a worker still sleeping or broadcasting does not keep the JVM alive after
        // the test returns.
        worker.setDaemon(true);
        worker.start();
        Intent started = null;
        // Polls at most 100 times and stops at the first recorded start. getNextStartedActivity
        // also removes that intent from Robolectric's list.
        for (int i = 0; i < 100 && started == null; i++) {
            PlayerCase.runReal(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        if (started == null) {
            System.out.println("PlayerStart: the service started no activity");
            return;
        }
        // The activity is built from the intent the service actually sent, so its action and
        // extras reach PlayerActivity.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, started).setup(); // setup() includes visible()
        PlayerActivity a = c.get();
        // Integer.getInteger falls back to 10 when -Dseconds is missing or not a number. t counts
        // runReal(100) passes, ten per printed second. With 10 seconds, t runs 1..100 and status
        // lines print at t = 10, 20, ... as [1s] ... [10s]. A finish at t = 37 prints as [3.7s].
        int seconds = Integer.getInteger("seconds", 10);
        for (int t = 1; t <= seconds * 10; t++) {
            PlayerCase.runReal(100);
            if (a.isFinishing()) {
                System.out.println("[" + t / 10.0 + "s] the player finished");
                break;
            }
            if (t % 10 == 0) System.out.println("[" + t / 10 + "s] " + screen(a));
        }
        // The screenshot is taken whether the loop ran out or the player finished early.
        screenshot(a);
        c.pause().stop().destroy();
    }

    /**
     * Reads the fragments' fields directly to build one status line: title, time / length and
     * whether the controls show. Only the parts now visible are added after that: the overlay,
     * loading (with its text only when that text is visible), the debug text and the latest dialog
     * that is still showing.
     */
    static String screen(PlayerActivity a) {
        var cf = a.controlFragment;
        var vf = a.videoFragment;
        StringBuilder s = new StringBuilder("\"" + cf.titleText.getText() + "\" " + cf.timeText.getText() + " / "
                + cf.lengthText.getText() + " controls=" + (cf.controlsVisible ? "shown" : "hidden"));
        if (vf.infoLayer.getVisibility() == View.VISIBLE) s.append(" overlay=\"").append(vf.infoText.getText()).append('"');
        if (vf.loading) s.append(" loading").append(vf.loadingText.getVisibility() == View.VISIBLE ? "=\"" + vf.loadingText.getText() + "\"" : "");
        if (vf.debugView.getVisibility() == View.VISIBLE) s.append(" debug=\"").append(vf.debugView.getText()).append('"');
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            // The title is found by AppCompat's alert title id and the body by the platform
            // message id. A dialog lacking either gets an empty part instead of an error.
            TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
            TextView msg = d.findViewById(android.R.id.message);
            s.append(" dialog=\"").append(title == null ? "" : title.getText()).append(": ")
                    .append(msg == null ? "" : msg.getText()).append('"');
        }
        // Newlines inside any of the texts are flattened so that each status stays on one printed
        // line.
        return s.toString().replace('\n', ' ');
    }

    /** Ends the fades (nothing draws frames here to run them), then draws the screen to a PNG. */
    static void screenshot(PlayerActivity a) throws Exception {
        View root = a.getWindow().getDecorView();
        settle(root);
        int w = 800, h = 480;
        // EXACTLY forces the whole window to 800 x 480 whatever size it had. Layout at the origin
        // then makes draw fill the bitmap exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws and the test fails.
        File out = new File("target/player.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("PlayerStart: screenshot " + out.getAbsolutePath());
    }

    static void settle(View view) {
        // Clears the animation on this view and, depth first, on every descendant. This must run
        // before measure and draw.
        view.clearAnimation();
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++)
                settle(group.getChildAt(i));
    }
}
