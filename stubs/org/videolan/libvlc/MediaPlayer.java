// Plain stand-in of libVLC's MediaPlayer: it plays no pixels and no sound. Play time runs on the
// main looper's clock times the rate and raises libVLC's events, posted to the main looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Play time is a base time plus the uptime elapsed since a base clock, times the rate. Play,
 * pause, seeks and rate changes rebase that pair, and tick reposts itself until the length is
 * reached.
 */
public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102, Buffering = 0x103, Playing = 0x104, Paused = 0x105,
                EndReached = 0x109, EncounteredError = 0x10a, TimeChanged = 0x10b, LengthChanged = 0x111;

        public final int type;
        private final double value;

        Event(int type, double value) {
            this.type = type;
            this.value = value;
        }

        public long getTimeChanged() {
            return (long) value;
        }

        public float getBuffering() {
            return (float) value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> slaves = new ArrayList<>();
    private final Runnable tick = this::tick;
    private EventListener listener;
    private Media media;
    private boolean opened, starting, playing, released;
    private long baseTime, baseClock;
    private float rate = 1f, scale;
    private String aspectRatio;

    /**
     * The LibVLC argument is ignored here, whereas libVLC binds the new player to that native
     * instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
        slaves.clear();
    }

    public Media getMedia() {
        return media;
    }

    /** Opens the media on first play (opening, buffering 100, length), then raises playing. */
    public void play() {
        if (released || media == null || playing || starting)
            return;
        starting = true;
        handler.post(() -> {
            starting = false;
            if (!opened) {
                fire(Event.Opening, 0);
                if (!media.parse()) {
                    fire(Event.EncounteredError, 0);
                    return;
                }
                opened = true;
                fire(Event.Buffering, 100);
                fire(Event.LengthChanged, getLength());
            }
            baseClock = SystemClock.uptimeMillis();
            playing = true;
            fire(Event.Playing, 0);
            tick();
        });
    }

    public void pause() {
        if (!playing && !starting)
            return;
        baseTime = getTime();
        playing = starting = false;
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> fire(Event.Paused, 0));
    }

    /**
     * This stub raises no event, unlike libVLC, which reports a Stopped event.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        playing = starting = opened = false;
        baseTime = 0;
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return opened && getLength() > 0;
    }

    public long getLength() {
        return opened ? media.getDuration() : -1;
    }

    public long getTime() {
        long time = playing ? baseTime + (long) ((SystemClock.uptimeMillis() - baseClock) * rate) : baseTime;
        return getLength() > 0 ? Math.min(time, getLength()) : time;
    }

    public void setTime(long time) {
        if (!isSeekable())
            return;
        baseTime = Math.max(0, Math.min(time, getLength()));
        baseClock = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        baseTime = getTime();
        baseClock = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    /** The first video track of the opened media, or null. */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        if (!opened)
            return null;
        for (IMedia.Track track : media.getTracks())
            if (track instanceof IMedia.VideoTrack)
                return (IMedia.VideoTrack) track;
        return null;
    }

    /** Records a slave (a subtitle file or URL) as given; the last one added is shown. */
    public boolean addSlave(int type, String uri, boolean select) {
        // The type and select arguments are ignored and the URI is only stored, whereas libVLC
        // attaches the slave to playback.
        return media != null && slaves.add(uri);
    }

    public List<String> getSlaves() {
        return slaves;
    }

    /** Raises time changed while playing, and end reached at the length. */
    private void tick() {
        long time = getTime(), length = getLength();
        if (length > 0 && time >= length) {
            baseTime = length;
            playing = false;
            fire(Event.EndReached, 0);
            return;
        }
        fire(Event.TimeChanged, time);
        long next = length > 0 ? (long) Math.ceil((length - time) / rate) : 250;
        handler.postDelayed(tick, Math.max(1, Math.min(250, next)));
    }

    private void fire(int type, double value) {
        if (listener != null)
            listener.onEvent(new Event(type, value));
    }
}
