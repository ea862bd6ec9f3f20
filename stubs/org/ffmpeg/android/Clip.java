// Stand-in for android-ffmpeg-java's org.ffmpeg.android.Clip, which no registry serves: a media
// file and the options FfmpegController passes to ffmpeg for it (unset ones are left out).
package org.ffmpeg.android;

public class Clip {

    public String path;
    public String videoFps;
    public int width;
    public int height;
    public String videoCodec;
    public String audioCodec;

    public Clip(String path) {
        this.path = path;
    }
}
