package xui.content.res;

public class ThemeDensityUtils {

    private static final int[] DENSITIES = new int[] { 640, 480, 320, 240, 160, 120, 0 };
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
        int[] densitys;
        if (index == -1) {
            densitys = new int[1 + DENSITIES.length];
            densitys[0] = density;
            if (density <= DENSITIES[0]) {
                for (int i = 0; i < DENSITIES.length - 1; i++) {
                    if (DENSITIES[i] > density && DENSITIES[i + 1] < density) {
                        if (DENSITIES[i] - density > density - DENSITIES[i + 1]) {
                            index = i + 1;
                        } else {
                            index = i;
                        }
                        break;
                    }
                }
            } else {
                index = 0;
            }
            densitys[1] = DENSITIES[index];
            n = 2;
        } else {
            densitys = new int[DENSITIES.length];
            densitys[0] = density;
            n = 1;
        }
        for (int i = 1; n < densitys.length; i++) {
            int front = index - i;
            int behind = index + i;
            if (front >= 0) {
                densitys[n++] = DENSITIES[front];
                if (n == densitys.length) {
                    return densitys;
                }
            }
            if (behind < DENSITIES.length) {
                densitys[n++] = DENSITIES[behind];
            }
            if (front < 0 && behind >= densitys.length) {
                break;
            }
        }
        return densitys;
    }

    public static String getDensitySuffix(int density) {
        switch (density) {
            case 120:
                return "-ldpi";
            case 160:
                return "-mdpi";
            case 240:
                return "-hdpi";
            case 320:
                return "-xhdpi";
            case 480:
                return "-xxhdpi";
            case 640:
                return "-xxxhdpi";
            case DENSITY_NONE:
                return "-nodpi";
        }
        return "";
    }

}
