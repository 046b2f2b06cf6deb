// Working replacement of the VLC view library's video view: the view the player layout inflates,
// driving its VlcPlayerState. Like the libVLC stand-in under it, it draws no pixels.
package com.vlc.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.List;
import java.util.Locale;

import listener.MediaEventListener;
import vlcplayer.VlcPlayerState;

public class VlcVideoView extends View {
    public final VlcPlayerState a;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = new VlcPlayerState(context);
    }

    public void setMediaListenerEvent(MediaEventListener listener) {
        a.listener = listener;
    }

    public void setLoop(boolean loop) {
        a.loop = loop;
    }

    public void setAddSlave(String slave) {
        a.slave = slave;
    }

    public void setPath(String path) {
        a.path = path;
    }

    public boolean isPlaying() {
        return a.isPlaying();
    }

    public long getCurrentPosition() {
        return a.mediaPlayer.getTime();
    }

    public long getDuration() {
        return a.mediaPlayer.getLength();
    }

    public void start() {
        a.start();
    }

    public void pause() {
        a.mediaPlayer.pause();
    }

    public void seekTo(long position) {
        a.mediaPlayer.setTime(position);
    }

    public float getPlaybackSpeed() {
        return a.rate;
    }

    /** Swaps the subtitle track to the given file or URL. */
    public void setCC(String uri) {
        a.slave = uri;
        a.mediaPlayer.addSlave(IMedia.Slave.Type.Subtitle, uri, true);
    }

    /** Codecs, picture size, position / length, rate and the shown subtitle. */
    public String getMediaInfoString() {
        List<String> slaves = a.mediaPlayer.getSlaves();
        return String.format(Locale.US, "%s / %s %dx%d %.1f / %.1f s x%.1f%s", a.videoCodec, a.audioCodec,
                a.videoWidth, a.videoHeight, getCurrentPosition() / 1000f, getDuration() / 1000f, a.mediaPlayer.getRate(),
                slaves.isEmpty() ? "" : " cc " + slaves.get(slaves.size() - 1));
    }

    public VlcPlayerState getVlcPlayer() {
        return a;
    }

    public MediaPlayer getMediaPlayer() {
        return a.mediaPlayer;
    }
}
