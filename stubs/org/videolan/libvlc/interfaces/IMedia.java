// Plain stand-in of libVLC's media interface: only the track and slave types the player reads.
package org.videolan.libvlc.interfaces;

/**
 * Tracks carry only a type and a codec, and a video track adds its size, sample aspect ratio and
 * orientation.
 */
public interface IMedia {
    class Track {
        public static final class Type {
            public static final int Audio = 0;
            public static final int Video = 1;
        }

        public final int type;
        public final String codec;

        public Track(int type, String codec) {
            this.type = type;
            this.codec = codec;
        }
    }

    class VideoTrack extends Track {
        public static final class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }

        public final int width, height, sarNum, sarDen, orientation;

        public VideoTrack(String codec, int width, int height, int sarNum, int sarDen, int orientation) {
            super(Type.Video, codec);
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    class Slave {
        public static final class Type {
            public static final int Subtitle = 0;
        }
    }
}
