/*
 * Two root checks: hasRootIndicators tests fixed file paths, and Shell runs a fixed command and
 * collects its standard output. Both report what they find and leave the verdict to callers.
 */
package com.quaderia.sdk.internal.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class RootDetector {
    private static final String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};

    /**
     * True when an su binary or the Superuser app is present at a usual path.
     */
    public static boolean hasRootIndicators() {
        // Returns at the first path that exists, so the order of suPaths only affects speed.
        for (final String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static final class Shell {
        public enum Command {
            /**
             * The arguments go straight to exec, not through a shell: the first element is the
             * program, here which looking up su.
             */
            check_su_binary("/system/xbin/which", "su");

            final String[] args;

            Command(final String... args) {
                this.args = args;
            }
        }

        /**
         * The command's output lines, or null when it cannot run or prints nothing.
         */
        public static List<String> execute(final Command command) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command.args);
                final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                final List<String> lines = new ArrayList<String>();
                String line;
                // Reads standard output until the process closes it.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                // An empty result becomes null, so callers need to test only for null.
                return lines.isEmpty() ? null : lines;
            } catch (IOException e) {
                return null;
            } finally {
                if (process != null) {
                    // Destroyed after reading or after a read failure, so no started process is
                    // left running.
                    process.destroy();
                }
            }
        }
    }
}
