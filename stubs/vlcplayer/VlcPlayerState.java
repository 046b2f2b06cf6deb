// Working replacement of the VLC view library's player state: it runs libVLC (created with
// VlcOptions) and turns its events into MediaEventListener calls on the main thread.
package vlcplayer;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import listener.MediaEventListener;
import vlc.config.VlcOptions;

/**
 * start sets the media and its subtitle slave only when none is open, then plays at the stored
 * rate. The first Playing event reads the codecs and video size and calls openMedia before
 * eventPlay. EndReached either rewinds and replays when loop is set or reports the end. All events
 * are dropped while no listener is set.
 */
public class VlcPlayerState implements MediaPlayer.EventListener {
    public MediaEventListener listener;
    public boolean released, ready, seeking, prepared, loop;
    public float rate = 1.0f;
    public final LibVLC nativePlayer;
    public final MediaPlayer mediaPlayer;
    public String videoCodec = "", audioCodec = "";
    public int videoWidth, videoHeight;
    /** Set by the view: the location to open and its subtitle slave (null or empty: none). */
    public String path, slave;

    @SuppressWarnings("unchecked")
    public VlcPlayerState(Context context) {
        nativePlayer = new LibVLC(context, VlcOptions.buildOptions(context));
        mediaPlayer = new MediaPlayer(nativePlayer);
        mediaPlayer.setEventListener(this);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isSeekable() {
        return mediaPlayer.isSeekable();
    }

    public boolean isPlayable() {
        return !released && prepared;
    }

    /** Opens the path with its slave and plays it, or resumes what is open. */
    public void start() {
        if (released || path == null || path.isEmpty())
            return;
        if (mediaPlayer.getMedia() == null) {
            mediaPlayer.setMedia(new Media(nativePlayer, path));
            if (slave != null && !slave.isEmpty())
                mediaPlayer.addSlave(IMedia.Slave.Type.Subtitle, slave, true);
        }
        mediaPlayer.setRate(rate);
        mediaPlayer.play();
    }

    /** Stops and closes the media; once released, the player is released too. */
    public void stop() {
        ready = prepared = seeking = false;
        mediaPlayer.setMedia(null);
        if (released)
            mediaPlayer.release();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (listener == null)
            return;
        switch (event.type) {
            case MediaPlayer.Event.Buffering:
                listener.updateBuffering(event.getBuffering());
                break;
            case MediaPlayer.Event.LengthChanged:
                listener.updateDuration();
                break;
            case MediaPlayer.Event.TimeChanged:
                listener.updateProgress(event.getTimeChanged());
                break;
            case MediaPlayer.Event.Playing:
                if (!prepared) {
                    readTracks();
                    ready = prepared = true;
                    listener.openMedia();
                }
                listener.eventPlay(true);
                break;
            case MediaPlayer.Event.Paused:
                listener.eventPlay(false);
                break;
            case MediaPlayer.Event.EndReached:
                if (loop) {
                    mediaPlayer.setTime(0);
                    mediaPlayer.play();
                } else {
                    listener.eventEndReached();
                }
                break;
        }
    }

    private void readTracks() {
        IMedia.VideoTrack video = mediaPlayer.getCurrentVideoTrack();
        videoCodec = video == null ? "" : video.codec;
        videoWidth = video == null ? 0 : video.width;
        videoHeight = video == null ? 0 : video.height;
        audioCodec = "";
        for (IMedia.Track track : mediaPlayer.getMedia().getTracks())
            if (track.type == IMedia.Track.Type.Audio && audioCodec.isEmpty())
                audioCodec = track.codec;
    }
}
