// Working replacement of the VLC view library's media listener: the calls the player screen gets.
package listener;

public interface MediaEventListener {
    /** Once the media has opened and plays. */
    void openMedia();

    void updateBuffering(float buffer);

    /** The length is known. */
    void updateDuration();

    void updateProgress(long progress);

    /** True when playback starts, false when it pauses. */
    void eventPlay(boolean playing);

    void eventEndReached();
}
