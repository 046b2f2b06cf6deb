/*
 * Checks the library's rules, one area per test: resume positions, seekBy limits, grid payload
 * decoding and its round trip through makeGridJson and setJson, engine replies in GridState,
 * JsonParamMap merging, the PlayerUtils helpers and the VlcOptions list. aes() and payload() build
 * inputs the way a sender would, so the decoding side is checked against an independent encoder.
 * The assertions compare exact strings and numbers, so each one pins the current output format.
 */
package kr.co.belrator.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import app.player.controls.PlayerPreference;
import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.grid.GridState;
import kr.co.belrator.lib.grid.JsonParamMap;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import vlc.config.VlcOptions;

public class RulesTest extends PlayerCase {
    /**
     * This is 32 bytes in UTF-8, so the key spec selects AES-256. The same string is handed to the
     * code under test as its decryption key.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";

    static String aes(String text) throws Exception {
        // CBC with PKCS5 padding and a fixed 16-byte IV, returned as Base64.
        // aesDecrypt(aes("secret"), KEY) only gives back secret if the decoder uses the same mode,
        // padding and IV.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
    }

    /** A grid payload: Base64 of {"data":{...}}, its names and values AES-encrypted when asked. */
    static String payload(Map<String, String> data, boolean encrypt) throws Exception {
        // Names and values are encrypted one by one, so the decoder must decrypt names before it
        // can look fields up. Either way the object is wrapped as {"data":...} and Base64-encoded.
        JSONObject values = new JSONObject();
        for (Map.Entry<String, String> e : data.entrySet())
            values.put(encrypt ? aes(e.getKey()) : e.getKey(), encrypt ? aes(e.getValue()) : e.getValue());
        return Base64.getEncoder().encodeToString(new JSONObject().put("data", values).toString().getBytes(UTF_8));
    }

    @Test
    public void resumePositionBoundsExpiryAndDeletion() throws Exception {
        PlayerActivity a = open(item("Bounds", mp4()));
        run(500);
        PlayerPreference pref = new PlayerPreference(app(), "Bounds");
        // Each pass first stores 9000 so that the assertion shows what saving writes at that spot.
        // 500 and 17500 fall in the cleared zones and give 0, while 16000 is stored as 15800, 200
        // ms earlier.
        for (long at : new long[]{500, 17500, 16000}) {       // start and last 3 s clear, between saves
            pref.savePlayPosition(9000);
            a.videoFragment.player.seekTo(at);
            a.saveResumePosition();
            assertEquals(at == 16000 ? 15800 : 0, pref.getPlayPosition());
        }
        SharedPreferences prefs = app().getSharedPreferences("player_pref", Context.MODE_PRIVATE);
        long day = 86400000L, now = System.currentTimeMillis();
        // Four raw entries: one four days old, one two days old, one with a time that is not a
        // number and one empty. Building any PlayerPreference is expected to drop all of them
        // except the two-day one. It keeps Bounds, stored under md5 of its title, and adds nothing
        // for Other.
        prefs.edit().putString("old", "5000," + (now - 4 * day)).putString("recent", "5000," + (now - 2 * day))
                .putString("bad", "5000,x").putString("empty", "").commit();
        new PlayerPreference(app(), "Other");
        assertEquals(Set.of(PlayerUtils.md5("Bounds"), "recent"), prefs.getAll().keySet());

        Activity host = Robolectric.buildActivity(Activity.class).get();
        // An empty file name is refused with false. A named file returns true and also clears the
        // saved position for the title.
        assertFalse(PlayerUtils.deletePlayPosition(host, "", "Bounds"));
        assertTrue(PlayerUtils.deletePlayPosition(host, "video.mp4", "Bounds"));
        assertEquals(0, pref.getPlayPosition());
    }

    @Test
    public void seekByClampsAtStartAndStepsBackFromEnd() throws Exception {
        PlayerActivity a = open(item("Clip", mp4()));
        run(3000);
        // A backward jump past the start is expected to clamp to 0.
        a.videoFragment.seekBy(-10000);
        assertEquals(0, a.videoFragment.player.getCurrentPosition());
        a.videoFragment.player.seekTo(15000);
        // From 15000, a 10 s jump goes past this clip's end and is expected to land at 10000, not
        // at the end.
        a.videoFragment.seekBy(10000);
        assertEquals(10000, a.videoFragment.player.getCurrentPosition());
        a.videoFragment.player.pause();
        // While paused, seekBy is expected to leave the position where it was.
        a.videoFragment.seekBy(5000);
        assertEquals(10000, a.videoFragment.player.getCurrentPosition());
    }

    @Test
    public void gridPayloadsDecodeWithAndWithoutKey() throws Exception {
        Map<String, String> data = Map.ofEntries(Map.entry("site", "s1"), Map.entry("index", "7"),
                Map.entry("server", "media.test:8080"), Map.entry("serverfilename", "v.mp4"), Map.entry("hash", "abc"),
                Map.entry("filesize", "1024"), Map.entry("user_name", "u"), Map.entry("user_pwd", "p"),
                Map.entry("user_params", "a=1"), Map.entry("track", "http://media.test/v.vtt"), Map.entry("title", "Title"),
                Map.entry("localfilename", "v.mp4"), Map.entry("mobile_url", "http%3A%2F%2Fmedia.test%2Fm.mp4"),
                Map.entry("preview", "true"), Map.entry("version", "3"));
        // The same fields must come out of the plain payload with an empty key and out of the
        // encrypted one with KEY.
        for (boolean encrypt : new boolean[]{false, true}) {
            GridFileInfo info = new GridFileInfo(app());
            assertTrue(info.setParseEncodeJson(payload(data, encrypt), encrypt ? KEY : ""));
            // toString joins site, server and hash_filesize, here s1, media.test:8080 and
            // abc_1024.
            assertEquals("s1, media.test:8080, abc_1024", info.toString());
            assertEquals("http://u:p@media.test:8080/v.mp4?a=1", info.getServerURI());
            assertEquals(app().getCacheDir() + "/v.mp4", info.getLocalFilename());
            assertEquals("http://media.test/m.mp4", info.getMobileURL());
            assertEquals("Title", info.getTitle());
            assertTrue(info.getIs_Preview());
            assertEquals(3, info.getVersion());
        }
        GridFileInfo bad = new GridFileInfo(app());
        Map<String, String> badSize = new java.util.HashMap<>(data);
        badSize.put("filesize", "big");
        // With a non-numeric filesize, the hash still comes through, but the title is empty and
        // the address lacks credentials and parameters. The return value is not checked here.
        bad.setParseEncodeJson(payload(badSize, false), "");
        assertEquals("abc", bad.getFileHash());
        assertEquals("", bad.getTitle());
        assertEquals("http://media.test:8080/v.mp4?", bad.getServerURI());

        GridFileInfo info = new GridFileInfo(app());
        info.setParseEncodeJson(payload(data, false), "");
        // makeGridJson carries the resolved local path but no title, so the copy gets its title
        // only from the put below. setJson is expected to return false for this input.
        JSONObject sent = new JSONObject(info.makeGridJson());
        assertEquals(info.getLocalFilename(), sent.getString("localfilename"));
        assertFalse(sent.has("title"));
        GridFileInfo copy = new GridFileInfo(app());
        assertFalse(copy.setJson(sent.put("title", "Copy").toString()));
        assertEquals(info.getServerURI(), copy.getServerURI());
        assertEquals("Copy", copy.getTitle());
        // A server that already has a scheme keeps it, giving https instead of http.
        copy.setJson(sent.put("server", "https://media.test:8080").toString());
        assertEquals("https://u:p@media.test:8080/v.mp4?a=1", copy.getServerURI());
    }

    @Test
    public void engineRepliesParseToGridState() {
        GridFileInfo info = new GridFileInfo(app());
        // parseStartDown returns -100 for empty text and -99 for text that is not JSON. Otherwise
        // it returns the err field.
        assertEquals(-100, info.parseStartDown(""));
        assertEquals(-99, info.parseStartDown("not json"));
        assertEquals(0, info.parseStartDown("{\"err\":0,\"url\":\"/c/v.mp4\",\"subtitle\":\"/c/v.vtt\"}"));
        assertEquals(-3, info.parseStartDown("{\"err\":-3}"));
        // The -3 reply has no url or subtitle, and the values from the earlier success are
        // expected to stay.
        assertEquals("/c/v.mp4", info.mGridState.url);
        assertEquals("/c/v.vtt", info.mGridState.subtitleUrl);

        GridState state = info.mGridState;
        assertEquals("000", state.toString());
        state.serverSpeed = 9;
        // The reply lacks server_speed, so the 9 set just before must survive parseDownInfo.
        info.parseDownInfo("{\"state\":1,\"current_file_size\":5,\"speed\":4,\"remain_time\":2,\"server_count\":1}");
        assertEquals(1, state.state);
        assertEquals(4, state.speed);
        assertEquals(1, state.serverCount);
        assertEquals(9, state.serverSpeed);
        state.serverReceiveSize = 262144;
        state.peerCount = 2;
        state.peerReceiveSize = 3 * 262144;
        state.currentPlayPosition = 262144;
        state.currentRevPosition = 4 * 262144;
        // Sizes and positions are set in multiples of 262144 and show in the text as 1, 3, 1 and
        // 4. The 3 after (1, 4) is 4 minus 1, and peer speed and the three flags print as 0 and
        // false.
        assertEquals("1,75,4 s:1(1)9, p:2(3)0, \n(1, 4)3, h:false,p:false,c:false,0", state.toString());
    }

    @Test
    public void jsonParamMapCollectsRepeatedMaps() {
        // Nested objects become JsonParamMap and arrays become lists. getValue returns numbers as
        // text and an empty string for a missing name.
        JsonParamMap box = PlayerUtils.jsonToBoxUsingJackson("{\"a\":{\"b\":1},\"l\":[{\"c\":\"d\"},2],\"n\":3}");
        assertEquals("1", ((JsonParamMap) box.get("a")).getValue("b"));
        assertEquals("d", ((JsonParamMap) ((List<?>) box.get("l")).get(0)).getValue("c"));
        assertEquals("3", box.getValue("n"));
        assertEquals("", box.getValue("missing"));
        Object original = box.get("a");
        JsonParamMap first = new JsonParamMap(), second = new JsonParamMap();
        // A second map under a name that already holds a map turns the entry into a list in
        // insertion order, and later maps append to it, giving 4. A plain string put afterwards
        // replaces the whole list.
        box.put("a", first);
        box.put("a", second);
        assertEquals(List.of(original, first, second), box.get("a"));
        box.put("a", new JsonParamMap());
        assertEquals(4, ((List<?>) box.get("a")).size());
        box.put("a", "plain");
        assertEquals("plain", box.getValue("a"));
    }

    @Test
    public void playerUtilsCalls() throws Exception {
        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s, so the result is 1:02:03. Under an hour the
        // hour part is dropped (65000 gives 1:05), and a negative time keeps its sign.
        assertEquals("1:02:03", PlayerUtils.millisToString(3723000));
        assertEquals("1:05", PlayerUtils.millisToString(65000));
        assertEquals("-0:05", PlayerUtils.millisToString(-5000));
        assertEquals("1h2min3s", PlayerUtils.millisToText(3723000));
        assertEquals("2min", PlayerUtils.millisToText(120000));
        // This is the standard MD5 of abc, written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PlayerUtils.md5("abc"));
        assertEquals("file:///sdcard/a%20b.mp4", PlayerUtils.encodeVLCMrl("/sdcard/a b.mp4"));
        assertEquals("http://h/x%20y", PlayerUtils.encodeVLCMrl("http://h/x%20y"));
        // Only file URIs under /sdcard are rewritten to the external storage directory. The same
        // path inside an http URI is kept.
        assertEquals("file://" + Environment.getExternalStorageDirectory().getPath() + "/v.mp4",
                PlayerUtils.convertLocalUri(Uri.parse("file:///sdcard/v.mp4")).toString());
        assertEquals("http://h/sdcard/v.mp4", PlayerUtils.convertLocalUri(Uri.parse("http://h/sdcard/v.mp4")).toString());
        assertEquals("grid", PlayerUtils.base64Decode(Base64.getEncoder().encodeToString("grid".getBytes(UTF_8))));
        assertEquals("secret", PlayerUtils.aesDecrypt(aes("secret"), KEY));

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // With the emulated default network state the check is true. Once both mobile and Wi-Fi
        // are marked disconnected, it is expected to be false.
        assertTrue(PlayerUtils.is3GAndWifi(app()));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(PlayerUtils.is3GAndWifi(app()));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The address comes from the Wi-Fi connection info, so setting only that info changes the
        // result.
        assertEquals("127.0.0.1", PlayerUtils.getIpAddr(app()));

        Activity host = Robolectric.buildActivity(Activity.class).get();
        // Expected to open the Play Store details page for the package and to store the extra text
        // under Content in belratorShared.
        PlayerUtils.gotoMarket(host, "kr.co.app", "extra");
        assertEquals("https://play.google.com/store/apps/details?id=kr.co.app",
                shadowOf(host).getNextStartedActivity().getData().toString());
        assertEquals("extra", host.getSharedPreferences("belratorShared", 0).getString("Content", null));
    }

    @Test
    public void vlcOptionsClampCachingSetFrameSkipAndPassEncoding() throws Exception {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app());
        List<?> options = VlcOptions.buildOptions(app());
        // The defaults are network caching 1500, skip-frame 0 and CP949 subtitles. A flag's value
        // is read from the list element after it.
        assertTrue(options.contains("--network-caching=1500"));
        assertEquals("0", options.get(options.indexOf("--avcodec-skip-frame") + 1));
        assertEquals("CP949", options.get(options.indexOf("--subsdec-encoding") + 1));
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits. Below 0x20000 the
        // android_display output is expected, and from 2.0 on gles2 is expected.
        for (int version : new int[]{0x10001, 0x20000}) {      // OpenGL ES 1.1, then 2.0
            gl.reqGlEsVersion = version;
            shadowOf(app().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
            assertTrue(VlcOptions.buildOptions(app()).contains(version < 0x20000 ? "--vout=android_display,none" : "--vout=gles2,none"));
        }
        pref.edit().putString("--subsdec-encoding", "UTF-8").commit();
        // The saved encoding is checked on the options the opened player handed to LibVLC, read
        // back through nativePlayer.options.
        List<String> used = open(item("Encoding", mp4())).videoFragment.player.getVlcPlayer().nativePlayer.options;
        assertEquals("UTF-8", used.get(used.indexOf("--subsdec-encoding") + 1));
        pref.edit().putInt("network_caching_value", 90000).putBoolean("enable_frame_skip", true).commit();
        options = VlcOptions.buildOptions(app());
        // A caching value of 90000 is clamped to 60000. Frame skip sets both skip-frame and
        // skip-idct to 2.
        assertTrue(options.contains("--network-caching=60000"));
        assertEquals("2", options.get(options.indexOf("--avcodec-skip-frame") + 1));
        assertEquals("2", options.get(options.indexOf("--avcodec-skip-idct") + 1));
        pref.edit().putInt("network_caching_value", -5).commit();
        // A negative caching value is expected to drop the option altogether, not clamp it to a
        // minimum.
        assertTrue(VlcOptions.buildOptions(app()).stream().noneMatch(o -> o.toString().startsWith("--network-caching")));
    }
}
