package com.aldavio.deployment.utils;

import com.indigo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copy a stream into another and close a pair of streams quietly.
 */
public final class IOUtils {

    private static final String CLASS_NAME = IOUtils.class.getName();

    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    /**
     * Copies every byte of in to out until the end of in, then flushes out. Neither stream is closed, so a
     * zip entry or a statement parameter can go on being used after the copy.
     */
    public static void transferData(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Closes both streams, each on its own; null streams are skipped and close failures are logged only.
     */
    public static void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
                Log.warning(CLASS_NAME, "closeStreams", "Cannot close input stream: " + ex.getMessage());
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
                Log.warning(CLASS_NAME, "closeStreams", "Cannot close output stream: " + ex.getMessage());
            }
        }
    }
}
