/*
 * Drives the grid download path end to end against a local HTTP server that serves one ffmpeg clip
 * in three ways: whole, throttled with a gate at its halfway point, or not at all. Each test opens
 * the player screen with a GridFileInfo pointing at one of those paths. It then waits for the
 * static poller thread held in GridPlayHelper to end, and checks the grid state, the cached file
 * and the player. The latch `release` gates the throttled and silent handlers, and teardown stops
 * the poller before it opens that latch and stops the server.
 */
package kr.co.belrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import kr.co.belrator.lib.grid.DownloadThread;
import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.grid.GridPlayHelper;
import kr.co.belrator.lib.grid.GridState;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GridPlaybackTest extends PlayerCase {
    /**
     * One-shot gate: /slow waits on it before sending its second half and /silent waits on it
     * before closing; it opens either in a test or in stop().
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;

    @Before
    public void serve() throws Exception {
        byte[] clip = Files.readAllBytes(mp4().toPath());
        // Port 0 lets the system choose a free port, which grid() reads back through getAddress,
        // so the tests need no fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {               // 4 KB every 50 ms, the second half once released
            exchange.sendResponseHeaders(200, clip.length);
            try {
                // With 4096-byte chunks and 50 ms sleeps, the first half arrives at about 4096 /
                // 0.05 = 81920 bytes per second; from clip.length / 2 on, each chunk waits on the
                // latch, which returns at once after it is released.
                for (int at = 0; at < clip.length; at += 4096) {
                    if (at >= clip.length / 2)
                        release.await();
                    exchange.getResponseBody().write(clip, at, Math.min(4096, clip.length - at));
                    Thread.sleep(50);
                }
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.createContext("/silent", exchange -> {             // accepts and sends nothing
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // /slow and /silent hold their handler threads while they wait, so a pool lets other
        // requests still be served during that time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() throws InterruptedException {
        // mDownloadGridThread is static and can outlive the test's activity, so it is asked to
        // stop and joined here before the latch opens.
        DownloadThread poller = GridPlayHelper.mDownloadGridThread;
        if (poller != null) {                  // bounded, so a poller deaf to the flag fails, not hangs
            poller.stopRequested = true;
            poller.join(5000);
        }
        // Counting down after the join frees any handler still parked on the latch before
        // server.stop(0).
        release.countDown();
        server.stop(0);
    }

    /**
     * The same name is used as server and local filename, so "clip.mp4" is expected to land as
     * clip.mp4 in the cache directory; `mobile` is the fallback mobile URL, empty when there is
     * none.
     */
    GridFileInfo grid(String file, String mobile) {
        GridFileInfo info = new GridFileInfo(app());
        info.setServerIP("127.0.0.1:" + server.getAddress().getPort());
        info.setServerFilename(file);
        info.setLocalFilename(file);
        info.setTitle("Grid " + file);
        info.setMobileURL(mobile);
        return info;
    }

    /**
     * Parses the JSON that the static streaming engine reports and returns its "state" field.
     */
    static int engineState() throws Exception {
        return new JSONObject(DownloadThread.streaming.getStreamingInfo()).getInt("state");
    }

    /**
     * Allows up to 100 real-time looper steps of 100 ms, about 10 s, for the poller to end before
     * assertFalse fails the test.
     */
    static void awaitPolling(DownloadThread poller) throws Exception {
        for (int i = 0; i < 100 && poller.isAlive(); i++)
            runReal(100);
        assertFalse(poller.isAlive());
    }

    @Test
    public void hostPlaysGridItemThroughService() throws Exception {
        // player.log is created before launch; in this test the debug view is then asserted
        // visible, while PlayerScreenTest, which creates no such file, finds it invisible.
        new File(app().getFilesDir(), "player.log").createNewFile();
        Intent send = new Intent(app(), PlayerIntentService.class).setAction(PlayerIntentService.ACTION_GRID)
                .putExtra(PlayerIntentService.EXTRA_GRID, grid("clip.mp4", ""));
        // The service is only built, so onHandleIntent is called directly; the activity it starts
        // is taken from getNextStartedActivity and set up by the controller.
        Robolectric.buildService(PlayerIntentService.class, send).create().get().onHandleIntent(send);
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        PlayerActivity a = first.get();
        awaitPolling(GridPlayHelper.mDownloadGridThread);
        run(1000);
        assertEquals(3, a.gridFileInfo.mGridState.state);
        assertEquals(mp4().length(), new File(app().getCacheDir(), "clip.mp4").length());
        assertEquals("Grid clip.mp4", a.controlFragment.titleText.getText().toString());
        assertEquals("0:20", a.controlFragment.lengthText.getText().toString());
        assertTrue(a.videoFragment.player.isPlaying());
        assertEquals(View.VISIBLE, a.videoFragment.debugView.getVisibility());
        String debug = a.videoFragment.debugView.getText().toString();
        assertTrue(debug, debug.contains(" x1.0") && debug.contains("\n3,0,"));

        first.pause().stop().destroy();
        GridFileInfo refused = grid("clip.mp4", "");
        // With an empty server IP there is no host to reach; the poller still ends, and the second
        // screen shows state 4 with currentRevPosition at 0.
        refused.setServerIP("");
        PlayerActivity b = launch("GRID_ITEM", refused).get();
        awaitPolling(GridPlayHelper.mDownloadGridThread);
        assertEquals(4, b.gridFileInfo.mGridState.state);
        assertEquals(0, b.gridFileInfo.mGridState.currentRevPosition);
    }

    @Test
    public void screenStoppedForSecondsResumesPollingAndCloses() throws Exception {
        ActivityController<PlayerActivity> ctl = launch("GRID_ITEM", grid("slow", ""));
        GridState state = ctl.get().gridFileInfo.mGridState;
        // Half a second of real time lets /slow send part of its first half before the screen is
        // stopped.
        runReal(500);
        ctl.pause().stop();
        runReal(3500);
        // Sampled only after the 3.5 s stop, so the later assert shows that bytes arrived after
        // resume and release.
        long pausedAt = state.currentRevPosition;
        release.countDown();
        ctl.restart().resume();
        awaitPolling(GridPlayHelper.mDownloadGridThread);
        assertEquals(3, state.state);
        assertTrue(state.currentRevPosition > pausedAt);
        long closing = System.nanoTime();
        ctl.pause().stop().destroy();
        // The destroy sequence is timed on the wall clock and has to finish in under one second.
        assertTrue(System.nanoTime() - closing < 1_000_000_000L);
    }

    @Test
    public void silentServerPausesWithScreenThenSwitchesToMobile() throws Exception {
        ActivityController<PlayerActivity> ctl = launch("GRID_ITEM", grid("silent", mp4().getPath()));
        PlayerActivity a = ctl.get();
        DownloadThread poller = GridPlayHelper.mDownloadGridThread;
        // /silent never sends, so stopping the screen is expected to pause the poller with the
        // engine reporting 2, and resuming to unpause it with the engine at 0 while nothing plays.
        ctl.pause().stop();
        assertTrue(poller.paused);
        assertEquals(2, engineState());
        ctl.restart().resume();
        assertFalse(poller.paused);
        assertEquals(0, engineState());
        assertFalse(a.videoFragment.player.isPlaying());
        awaitPolling(poller);
        run(500);
        // Once the poller ends with no data, the screen falls back to the mobile URL, here the
        // clip's file path, and plays it.
        assertTrue(a.playerItem.IsChangeMobile);
        assertEquals(mp4().getPath(), a.videoFragment.player.getMediaPlayer().getMedia().location);
        assertTrue(a.videoFragment.player.isPlaying());
    }

    @Test
    public void missingFileEndsInFailedState() throws Exception {
        PlayerActivity a = launch("GRID_ITEM", grid("missing.mp4", "")).get();
        awaitPolling(GridPlayHelper.mDownloadGridThread);
        // No server context matches missing.mp4, so the download ends in state 4, and with no
        // mobile URL nothing plays.
        assertEquals(4, a.gridFileInfo.mGridState.state);
        assertFalse(a.videoFragment.player.isPlaying());
    }
}
