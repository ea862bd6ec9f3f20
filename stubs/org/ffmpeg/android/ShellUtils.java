// Stand-in for android-ffmpeg-java's org.ffmpeg.android.ShellUtils (see FfmpegController.java).
package org.ffmpeg.android;

public class ShellUtils {

    /** Gets each output line of the program, then its exit value. */
    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
