/* Stand-in for mobile-ffmpeg (com.arthenica, not served): runs the command with the ffmpeg program of org.bytedeco:ffmpeg for this machine. */
package com.arthenica.mobileffmpeg;

import org.bytedeco.javacpp.Loader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /**
     * Runs ffmpeg with the given arguments (without the program name) and waits for it; the
     * return code is ffmpeg's exit status, 0 on success. A program that cannot be started
     * answers 1. Like mobile-ffmpeg, the program's output goes to the log.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        try {
            command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        } catch (Throwable e) {
            System.err.println("mobile-ffmpeg stand-in: no ffmpeg program for this machine: " + e);
            return 1;
        }
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = read(process.getInputStream());
            int rc = process.waitFor();
            if (rc != 0) System.err.println("mobile-ffmpeg stand-in: ffmpeg exited with " + rc + ":\n" + output);
            return rc;
        } catch (Exception e) {
            System.err.println("mobile-ffmpeg stand-in: " + e);
            return 1;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
