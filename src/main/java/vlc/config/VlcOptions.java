/*
 * Builds the option list handed to LibVLC at start-up. It reads user choices from the default
 * shared preferences and probes the device for its Android version, OpenGL ES support, emulator
 * signs and CPU specs. It turns these into flag strings, some of which take two entries: a flag
 * followed by its value. A static audio session id is shared, so every build reuses the first
 * generated id.
 */
package vlc.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

public abstract class VlcOptions
{
    /**
     * Zero means not yet generated. On Lollipop and later the first buildOptions call replaces it,
     * while on older versions it stays 0 and is passed as is to --audiotrack-session-id.
     */
    public static int audioSessionId = 0;

    /**
     * Create a list of options to be passed to libVLC during initialization.
     *
     * @param context Context to get the device information.
     *
     * @return A list of options for LibVLC.
     */
    public static ArrayList buildOptions(Context context)
    {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioSessionId == 0)
            audioSessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();

        final ArrayList<String> options = new ArrayList<String>(50);

        // Unless the user has set it, time stretching is on above KitKat.
        boolean enableTimeStretching = pref.getBoolean("enable_time_stretching_audio", Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT);
        final String subtitlesEncoding = pref.getString("--subsdec-encoding", "CP949");

        final boolean enableFrameSkip = pref.getBoolean("enable_frame_skip", false);

        final String chroma = pref.getString("chroma_format", "RV16");
        final boolean verboseMode = pref.getBoolean("enable_verbose_mode", true);
        int networkCaching = pref.getInt("network_caching_value", 1500);
        // The cache time is clamped to 0..60000 ms. For example, a stored 90000 becomes 60000, and
        // 0 or a negative value leaves out --network-caching entirely.
        if (networkCaching > 60000)
            networkCaching = 60000;
        else if (networkCaching < 0)
            networkCaching = 0;
        final String subtitlesSize = pref.getString("subtitles_size", "17");
        final boolean subtitlesBold = pref.getBoolean("subtitles_bold", true);
        final String subtitlesColor = pref.getString("subtitles_color", "16777215");
        final boolean subtitlesBackground = pref.getBoolean("subtitles_background", false);

        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or newer.
        final boolean hasGLES2 = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        final boolean isEmulator = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86"));
        // A compatible surface selects gles2 video output and YUV chroma further down.
        final boolean useCompatSurface = hasGLES2 || isEmulator;

        options.add(enableTimeStretching ? "--audio-time-stretch" : "--no-audio-time-stretch");
        options.add("--avcodec-skiploopfilter");
        // Loop filter level from the CPU: 4 for ARMv6 without ARMv7 or MIPS, 1 for fast multi-core CPUs, else 3
        int loopFilterValue = -1;
        VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
        // Without machine specs the value stays -1. For example, four cores at 1400 MHz give 1,
        // while two cores at 1400 MHz give 3, because more than two processors are required.
        if (m != null) {
            if ((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips)
                loopFilterValue = 4;
            else if ((m.frequency >= 1200 && m.processors > 2) || (m.bogoMIPS >= 1200 && m.processors > 2))
                loopFilterValue = 1;
            else
                loopFilterValue = 3;
        }
        options.add(String.valueOf(loopFilterValue));
        options.add("--avcodec-skip-frame");
        // Frame and IDCT skipping are both 2 when frame skip is on, otherwise 0.
        options.add(enableFrameSkip ? "2" : "0");
        options.add("--avcodec-skip-idct");
        options.add(enableFrameSkip ? "2" : "0");
        options.add("--subsdec-encoding");
        options.add(subtitlesEncoding);
        options.add("--stats");
        if (networkCaching > 0)
            options.add("--network-caching=" + networkCaching);
        options.add("--android-display-chroma");
        // A YV12 preference yields an empty value. Otherwise a compatible surface forces YUV, and
        // the stored chroma, RV16 by default, is used only when it does not.
        options.add(chroma.equals("YV12") ? "" : useCompatSurface ? "YUV" : chroma);
        options.add("--audio-resampler");
        options.add("soxr");
        options.add("--audiotrack-session-id=" + audioSessionId);
        options.add("--freetype-rel-fontsize=" + subtitlesSize);
        if (subtitlesBold)
            options.add("--freetype-bold");
        options.add("--freetype-color=" + subtitlesColor);
        if (subtitlesBackground)
            options.add("--freetype-background-opacity=128");
        else
            options.add("--freetype-background-opacity=0");
        // The subtitle margin is 50 plus 40, so 90.
        options.add("--sub-margin=" + (50 + 40));

        if (useCompatSurface)
            options.add("--vout=gles2,none");
        else
            options.add("--vout=android_display,none");

        options.add("--keystore");
        // Marshmallow and later use the encrypted file keystore, and older versions use the
        // plaintext one.
        if (AndroidUtil.isMarshMallowOrLater)
            options.add("file_crypt,none");
        else
            options.add("file_plaintext,none");
        options.add("--keystore-file");
        // The keystore file sits in the app-private "keystore" directory, which getDir creates if
        // it is missing.
        options.add(new File(context.getDir("keystore", Context.MODE_PRIVATE), "file").getAbsolutePath());

        // Verbose mode is on by default, which gives -vv.
        options.add(verboseMode ? "-vv" : "-v");

        boolean setEarPref = pref.getBoolean("casting_passthrough", false);
        if (setEarPref)
            options.add("--sout-chromecast-audio-passthrough");
        else
            options.add("--no-sout-chromecast-audio-passthrough");

        String quality = pref.getString("casting_quality", "2");
        options.add("--sout-chromecast-conversion-quality=" + quality);
        options.add("--sout-keep");

        options.add("--smb-force-v1");

        options.add("--input-fast-seek");
        options.add("--file-caching=1500");

        options.add("--http-reconnect");
        options.add("--http-caching=0");
        options.add("--drop-late-frames");

        return options;
    }
}
