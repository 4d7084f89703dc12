/* Stand-in for the trading platform's com.aldavio.library.util.Util: only the members the Deployment Manager
   calls. */
package com.aldavio.library.util;

import com.indigo.utils.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Scheduling, CSV reading and null-safe equality.
 */
public final class Util {

    private static final String CLASS_NAME = Util.class.getName();

    private Util() {
    }

    /**
     * Runs task every day at the given local time (HH:mm:ss), on a daemon timer thread named taskName.
     */
    public static void scheduleDaily(final Runnable task, String timeHHmmss, final String taskName) {
        String[] parts = timeHHmmss.trim().split(":");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        first.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        first.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        first.set(Calendar.MILLISECOND, 0);
        if (first.getTimeInMillis() <= System.currentTimeMillis()) {
            first.add(Calendar.DAY_OF_MONTH, 1);
        }
        new Timer(taskName, true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException ex) {
                    Log.error(CLASS_NAME, "scheduleDaily", "Task " + taskName + " failed", ex);
                }
            }
        }, first.getTime(), TimeUnit.DAYS.toMillis(1));
        Log.info(CLASS_NAME, "scheduleDaily", "Scheduled " + taskName + " daily, first at " + first.getTime());
    }

    /**
     * Reads a comma separated file. The result holds one element: the Vector of lines, each line a
     * Vector of its fields (text kept as written, quotes included).
     */
    public static Vector openCSV(String filePath) throws Exception {
        Vector<Vector<String>> lines = new Vector<Vector<String>>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                Vector<String> fields = new Vector<String>();
                for (String field : line.split(",", -1)) {
                    fields.add(field);
                }
                lines.add(fields);
            }
        }
        Vector<Vector<Vector<String>>> data = new Vector<Vector<Vector<String>>>();
        data.add(lines);
        return data;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
