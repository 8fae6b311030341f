// Stand-in for the Zendesk support SDK's FileUtils (the SDK is not served).
package com.zendesk.util;

import java.util.Locale;

public class FileUtils {

    /** A size in bytes as people read it, e.g. "1.5 GB". */
    public static String humanReadableFileSize(Long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }
}
