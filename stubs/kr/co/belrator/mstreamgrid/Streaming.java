/*
 * Working replacement of the maker's grid streaming engine (which cannot be had): a plain HTTP
 * download of http://[user:pwd@]server/serverfilename?user_params into localfilename, no peers.
 */
package kr.co.belrator.mstreamgrid;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Streaming {
    private static final Map<String, Streaming> INSTANCES = new HashMap<>();
    private volatile Transfer transfer;

    public static synchronized Streaming getInstance(String name) {
        return INSTANCES.computeIfAbsent(name, n -> new Streaming());
    }

    private static final String REFUSED = "{\"err\":-1,\"url\":\"\",\"subtitle\":\"\"}";

    /**
     * Starts the download in the background and answers {"err":0,"url":<localfilename>,"subtitle":
     * <track, "" for none>} once the first data is there, the transfer has ended, or 2 s have passed.
     * A refused start drops the previous transfer and answers err -1 with the same keys, empty.
     */
    public synchronized String startStreaming(int mode, String json) {
        stopStreaming();
        transfer = null;
        try {
            JSONObject in = new JSONObject(json);
            String server = in.optString("server"), local = in.optString("localfilename");
            if (server.isEmpty() || local.isEmpty())
                return REFUSED;
            String user = in.optString("user_name");
            URL url = new URL("http://" + (user.isEmpty() ? "" : user + ":" + in.optString("user_pwd") + "@")
                    + server + "/" + in.optString("serverfilename") + "?" + in.optString("user_params"));
            OutputStream out = new FileOutputStream(local);
            transfer = new Transfer(url, out);
            transfer.start();
            transfer.awaitData(2000);
            return new JSONObject().put("err", 0).put("url", local).put("subtitle", in.optString("track")).toString();
        } catch (Exception e) {         // bad JSON, bad URL, local file not writable
            return REFUSED;
        }
    }

    /** The keys of GridState.Json from the current transfer; state 4 when none was started. */
    public String getStreamingInfo() {
        Transfer t = transfer;
        int state = t == null ? 4 : t.state;
        long received = t == null ? 0 : t.received;
        int speed = t == null ? 0 : t.speed();
        long total = t == null ? -1 : t.total;
        long remain = total > 0 && speed > 0 ? Math.max(0, total - received) / speed : 0;
        try {
            return new JSONObject().put("state", state).put("current_file_size", received)
                    .put("speed", speed).put("remain_time", remain)
                    .put("server_count", 1).put("server_speed", speed).put("server_receive_size", received)
                    .put("peer_count", 0).put("peer_speed", 0).put("peer_receive_size", 0)
                    .put("current_play_position", 0).put("current_rev_position", received)
                    .put("gethash", false).put("getpeers", false).put("getcrc", state == 3)
                    .put("getplcount", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void pauseStreaming() {
        Transfer t = transfer;
        if (t != null)
            t.setPaused(true);
    }

    public void resumeStreaming() {
        Transfer t = transfer;
        if (t != null)
            t.setPaused(false);
    }

    /** Ends the transfer; the partial file stays. */
    public void stopStreaming() {
        Transfer t = transfer;
        if (t != null)
            t.cancel();
    }

    private static final class Transfer extends Thread {
        private final URL url;
        private final OutputStream out;
        volatile int state = 0;          // 0 connecting, 1 receiving, 2 paused, 3 complete, 4 failed
        volatile long received = 0;
        volatile long total = -1;
        private volatile boolean paused, stopped;
        private volatile HttpURLConnection conn;
        private long sampleTime = System.nanoTime(), sampleBytes = 0;
        private int speed = 0;

        Transfer(URL url, OutputStream out) {
            this.url = url;
            this.out = out;
            setDaemon(true);
        }

        @Override
        public void run() {
            try (OutputStream o = out) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(0);
                if (url.getUserInfo() != null)
                    conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                            .encodeToString(url.getUserInfo().getBytes(StandardCharsets.UTF_8)));
                if (stopped)
                    return;
                int code = conn.getResponseCode();
                if (code < 200 || code > 299)
                    throw new IOException("HTTP " + code);
                total = conn.getContentLengthLong();
                byte[] buf = new byte[64 * 1024];
                try (InputStream in = conn.getInputStream()) {
                    for (int n; ; ) {
                        synchronized (this) {
                            while (paused && !stopped)
                                wait();
                        }
                        if (stopped || (n = in.read(buf)) < 0)
                            break;
                        o.write(buf, 0, n);
                        received += n;
                        synchronized (this) {
                            if (!paused && !stopped)
                                state = 1;
                            notifyAll();
                        }
                    }
                }
                if (stopped || (total >= 0 && received < total))
                    throw new IOException("transfer ended early");
                end(3);
            } catch (IOException | InterruptedException | RuntimeException e) {
                end(4);
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }

        private synchronized void end(int s) {
            state = s;
            notifyAll();
        }

        synchronized void awaitData(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (received == 0 && state < 3 && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
        }

        synchronized void setPaused(boolean p) {
            if (stopped || state >= 3)
                return;
            paused = p;
            state = p ? 2 : received > 0 ? 1 : 0;
            notifyAll();
        }

        void cancel() {
            synchronized (this) {
                stopped = true;
                if (state < 3)
                    state = 4;
                notifyAll();
            }
            HttpURLConnection c = conn;
            if (c != null)
                c.disconnect();
        }

        /** Bytes per second since the previous sample (taken at most once a second). */
        synchronized int speed() {
            long now = System.nanoTime();
            if (now - sampleTime >= 1_000_000_000L) {
                speed = (int) ((received - sampleBytes) * 1_000_000_000L / (now - sampleTime));
                sampleTime = now;
                sampleBytes = received;
            }
            return speed;
        }
    }
}
