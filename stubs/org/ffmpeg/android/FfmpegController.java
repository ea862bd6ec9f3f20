// Stand-in for android-ffmpeg-java's org.ffmpeg.android.FfmpegController, which no registry serves.
// It runs the machine's own ffmpeg program (found on the PATH) in the given work directory.
package org.ffmpeg.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FfmpegController {

    private final File workDir;

    public FfmpegController(Context context, File workDir) {
        this.workDir = workDir;
    }

    /**
     * Converts in to out with the options set on both clips, passing ffmpeg's output lines and
     * exit value to the callback; no ffmpeg program counts as exit value 127. Returns the exit value.
     */
    public int processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback callback) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.add("-y");
        addOptions(command, in);
        command.add("-i");
        command.add(in.path);
        addOptions(command, out);
        if (enableExperimental) {
            command.add("-strict");
            command.add("experimental");
        }
        command.add(out.path);

        Process process;
        try {
            process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
        } catch (IOException e) {
            callback.shellOut(e.toString());
            callback.processComplete(127);
            return 127;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            callback.shellOut(line);
        }
        reader.close();
        int exitValue = process.waitFor();
        callback.processComplete(exitValue);
        return exitValue;
    }

    private static void addOptions(List<String> command, Clip clip) {
        if (clip.videoFps != null) {
            command.add("-r");
            command.add(clip.videoFps);
        }
        if (clip.width > 0 && clip.height > 0) {
            command.add("-s");
            command.add(clip.width + "x" + clip.height);
        }
        if (clip.videoCodec != null) {
            command.add("-c:v");
            command.add(clip.videoCodec);
        }
        if (clip.audioCodec != null) {
            command.add("-c:a");
            command.add(clip.audioCodec);
        }
    }
}
