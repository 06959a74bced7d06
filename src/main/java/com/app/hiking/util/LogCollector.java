package com.app.hiking.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the app's log.
 */
public class LogCollector {

    /**
     * Returns what "logcat -d" prints (the log lines this app may read), or "" when it cannot be
     * run.
     */
    public static String extractLogToString() {
        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            } finally {
                process.destroy();
            }
        } catch (IOException | SecurityException e) {
            return "";
        }
        return log.toString();
    }
}
