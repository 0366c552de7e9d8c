package com.calrodex.gamesdk.General;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the device that need no activity.
 */
public class GeneralSdk {
    private static final String TAG = "GeneralSdk";

    /**
     * The device's total memory in MB, from the MemTotal line of /proc/meminfo (given there in
     * kB), e.g. "MemTotal: 3906252 kB" gives 3814. Returns 0 when the file cannot be read.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kiloBytes = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kiloBytes) / 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "getTotalMemory: cannot read /proc/meminfo: " + e.getMessage());
        }
        return 0;
    }
}
