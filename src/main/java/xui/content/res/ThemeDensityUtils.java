/*
 * Ranks density buckets for drawable lookup by closeness to a given density. The exact density
 * comes first; a non-standard density is followed by its nearest standard bucket, and then the
 * table is walked outward from that point, alternating higher then lower. getDensitySuffix turns a
 * bucket into the drawable directory qualifier.
 */
package xui.content.res;

import android.util.DisplayMetrics;

public class ThemeDensityUtils {

    /**
     * Ordered from highest to lowest density; the final 0 has no suffix, so it probes the
     * unqualified drawable directory.
     */
    private static final int[] DENSITIES = new int[] { DisplayMetrics.DENSITY_XXXHIGH,
            DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, 0 };
    /**
     * Not in the table, so getOptimalDensityOrder never yields the -nodpi suffix.
     */
    public static final int DENSITY_NONE = 1;

    public static int[] getOptimalDensityOrder(int density) {
        int index = -1;
        for (int i = 0; i < DENSITIES.length; i++) {
            if (density == DENSITIES[i]) {
                index = i;
                break;
            }
        }
        int n = 0;
        int[] densities;
        if (index == -1) {
            // A non-standard density gets one extra slot for itself. For 400, 480 and 320 bracket
            // it, and the equal gaps of 80 resolve to the higher one, giving 400, 480, 640, 320,
            // 240, 160, 120, 0.
            densities = new int[1 + DENSITIES.length];
            densities[0] = density;
            if (density <= DENSITIES[0]) {
                for (int i = 0; i < DENSITIES.length - 1; i++) {
                    if (DENSITIES[i] > density && DENSITIES[i + 1] < density) {
                        // A strictly larger gap above picks the lower bucket: 360 sits 120 below
                        // 480 and 40 above 320, so it uses 320.
                        if (DENSITIES[i] - density > density - DENSITIES[i + 1]) {
                            index = i + 1;
                        } else {
                            index = i;
                        }
                        break;
                    }
                }
            } else {
                // A density above the highest bucket starts from that highest bucket.
                index = 0;
            }
            densities[1] = DENSITIES[index];
            n = 2;
        } else {
            densities = new int[DENSITIES.length];
            densities[0] = density;
            n = 1;
        }
        // Each round adds the next higher bucket, then the next lower one, until the array is
        // full.
        for (int i = 1; n < densities.length; i++) {
            int front = index - i;
            int behind = index + i;
            if (front >= 0) {
                densities[n++] = DENSITIES[front];
                if (n == densities.length) {
                    return densities;
                }
            }
            if (behind < DENSITIES.length) {
                densities[n++] = DENSITIES[behind];
            }
            if (front < 0 && behind >= densities.length) {
                break;
            }
        }
        return densities;
    }

    public static String getDensitySuffix(int density) {
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "-ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "-mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "-hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "-xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "-xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "-xxxhdpi";
            case DENSITY_NONE:
                return "-nodpi";
        }
        // Densities without a case, including 0, give the unqualified directory.
        return "";
    }

}
