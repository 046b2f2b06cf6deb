// Plain stand-in of a libVLC media: the location is probed with Debian's ffprobe for its length
// and, per stream, the codec long name, picture size and sample aspect ratio.
package org.videolan.libvlc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Media {
    public final String location;
    private final List<IMedia.Track> tracks = new ArrayList<>();
    private long duration = -1;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    /** Probes the location; false when ffprobe cannot open it or finds no stream. */
    public boolean parse() {
        tracks.clear();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", location).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.getInputStream().transferTo(out);
            if (p.waitFor() != 0)
                return false;
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            duration = (long) (json.getJSONObject("format").optDouble("duration", -0.001) * 1000);
            JSONArray streams = json.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                String codec = s.optString("codec_long_name", s.optString("codec_name"));
                if ("video".equals(s.optString("codec_type"))) {
                    String[] sar = s.optString("sample_aspect_ratio", "1:1").split(":");
                    boolean known = sar.length == 2 && !sar[0].equals("0") && !sar[1].equals("0");
                    tracks.add(new IMedia.VideoTrack(codec, s.optInt("width"), s.optInt("height"),
                            known ? Integer.parseInt(sar[0]) : 1, known ? Integer.parseInt(sar[1]) : 1, 0));
                } else if ("audio".equals(s.optString("codec_type"))) {
                    tracks.add(new IMedia.Track(IMedia.Track.Type.Audio, codec));
                }
            }
            return !tracks.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Length in milliseconds, -1 when unknown. */
    public long getDuration() {
        return duration;
    }

    public List<IMedia.Track> getTracks() {
        return tracks;
    }
}
