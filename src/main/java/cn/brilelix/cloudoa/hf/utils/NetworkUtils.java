package cn.brilelix.cloudoa.hf.utils;

import java.util.Locale;

public class NetworkUtils {
    /**
     * A byte count for people: 1536 gives "1.5 kB" with si, "1.5 KiB" without; below one unit,
     * "512 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
