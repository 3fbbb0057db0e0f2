/*
 * Pins ThemeDensityUtils' search order and folder suffixes. Listed densities are 0, 120, 160, 240,
 * 320, 480 and 640, with 0 as the lowest. The order starts with the requested density, then the
 * nearest listed one, then alternates next higher and next lower, and once one side runs out it
 * continues down the other.
 */
package xui.content.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThemeDensityUtilsTest {

    @Test
    public void listedDensityComesFirstThenItsNeighbours() {
        // For 160 the order alternates up to 240, down to 120, up to 320, down to 0, and then
        // takes 480 and 640 once the lower side is used up.
        assertArrayEquals(new int[] {160, 240, 120, 320, 0, 480, 640},
                ThemeDensityUtils.getOptimalDensityOrder(160));
        assertArrayEquals(new int[] {640, 480, 320, 240, 160, 120, 0},
                ThemeDensityUtils.getOptimalDensityOrder(640));
    }

    @Test
    public void unlistedDensityTakesTheNearestListedOneNext() {
        // For 420 the nearest listed density is 480 (60 away, against 100 for 320); after it come
        // 640, then 320 and all lower ones.
        assertArrayEquals(new int[] {420, 480, 640, 320, 240, 160, 120, 0},
                ThemeDensityUtils.getOptimalDensityOrder(420));
        // a tie goes to the higher density
        assertArrayEquals(new int[] {200, 240, 320, 160, 480, 120, 640, 0},
                ThemeDensityUtils.getOptimalDensityOrder(200));
        // Above every listed density, the order just descends from 640.
        assertArrayEquals(new int[] {800, 640, 480, 320, 240, 160, 120, 0},
                ThemeDensityUtils.getOptimalDensityOrder(800));
    }

    @Test
    public void suffixes() {
        assertEquals("-ldpi", ThemeDensityUtils.getDensitySuffix(120));
        assertEquals("-mdpi", ThemeDensityUtils.getDensitySuffix(160));
        assertEquals("-hdpi", ThemeDensityUtils.getDensitySuffix(240));
        assertEquals("-xhdpi", ThemeDensityUtils.getDensitySuffix(320));
        assertEquals("-xxhdpi", ThemeDensityUtils.getDensitySuffix(480));
        assertEquals("-xxxhdpi", ThemeDensityUtils.getDensitySuffix(640));
        assertEquals("-nodpi", ThemeDensityUtils.getDensitySuffix(ThemeDensityUtils.DENSITY_NONE));
        // Zero and unlisted densities get no suffix, while DENSITY_NONE gets -nodpi.
        assertEquals("", ThemeDensityUtils.getDensitySuffix(0));
        assertEquals("", ThemeDensityUtils.getDensitySuffix(420));
    }
}
