/*
 * Drives AppIconThemeServices with theme zips built in a temporary folder. The zip path comes from
 * the XUI_LAUNCHER_THEME_PATH system setting, and the service is ready once getTimeStamp leaves
 * -1. Each answer joins the zip path, the entry path and a density with semicolons, or is null. A
 * CHANGETHEME broadcast makes the service reload from the setting, but only when the broadcast
 * carries CHANGE_THEME_PATH and the app holds CHANGE_CONFIGURATION. waitFor both runs the main
 * looper and lets real time pass.
 */
package xui.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIconThemeServicesTest {

    /**
     * Maps the drawable name com_example_clock__ic_clock to the entry named clock; themeZip writes
     * this into every .xml entry.
     */
    private static final String ICONS = "<resources>"
            + "<drawable name=\"com_example_clock__ic_clock\">@drawable/clock</drawable>"
            + "</resources>";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /** A theme zip holding the named entries; res/xml/icons.xml gets the icon map. */
    private String themeZip(String name, String... entries) throws IOException {
        // TemporaryFolder refuses a name it has already made, so each zip within a test needs its
        // own name.
        final File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Every other entry gets a single byte, so only entry names matter to the service.
                zip.write(entry.endsWith(".xml") ? ICONS.getBytes(StandardCharsets.UTF_8) : new byte[] {1});
                zip.closeEntry();
            }
        }
        // The service's answers must begin with exactly this path.
        return file.getPath();
    }

    private void setThemePath(String path) {
        Settings.System.putString(context.getContentResolver(), "XUI_LAUNCHER_THEME_PATH", path);
    }

    /** Points the setting at the zip and tells the service, as the launcher does. */
    private void changeTheme(String path) {
        setThemePath(path);
        // The path is sent both in the setting and in the extra, and the later tests vary each
        // part separately.
        context.sendBroadcast(new Intent("com.xui.launcher.CHANGETHEME").putExtra("CHANGE_THEME_PATH", path));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; the assert after the loop fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private AppIconThemeServices startService(String themePath) throws InterruptedException {
        setThemePath(themePath);
        final AppIconThemeServices service = new AppIconThemeServices(context);
        waitFor(() -> service.getTimeStamp() != -1);
        return service;
    }

    @Test
    public void findsTheIconAtTheBestDensity() throws Exception {
        // There is no mdpi entry for mail, only hdpi and xhdpi, plus an mdpi icon of another
        // package.
        final String zip = themeZip("theme.zip",
                "res/drawable-xhdpi/com_example_mail__icon.png",
                "res/drawable-hdpi/com_example_mail__icon.png",
                "res/drawable-mdpi/com_example_other__icon.png");
        final IAppIconThemeService service =
                IAppIconThemeService.Stub.asInterface(startService(zip).asBinder());

        // "com.example.Mail" with "Icon.png" matches com_example_mail__icon.png, so dots become
        // underscores and case is ignored. An mdpi request at 160 follows the order 160, 240, 120,
        // 320, and hdpi at 240 is found before xhdpi.
        assertEquals(zip + ";res/drawable-hdpi/com_example_mail__icon.png;240",
                service.getThemeIconInfo("com.example.Mail", "res/drawable-mdpi/Icon.png"));
        assertNull(service.getThemeIconInfo("com.example.none", "res/drawable/icon.png"));
        // A resource path without an extension gets no answer.
        assertNull(service.getThemeIconInfo("com.example.mail", "res/drawable/icon"));
        assertNull(service.getThemeIconInfo(null, "res/drawable/icon.png"));
    }

    @Test
    public void mapsNamesThroughIconsXml() throws Exception {
        // Maps the name com_example_clock__ic_clock to clock.png through icons.xml.
        final String zip = themeZip("theme.zip", "res/xml/icons.xml", "res/drawable/clock.png");
        final AppIconThemeServices service = startService(zip);

        // Density 0 stands for the plain res/drawable folder; ic_clock is found only through the
        // icons.xml mapping.
        assertEquals(zip + ";res/drawable/clock.png;0",
                service.getThemeIconInfo("com.example.clock", "res/drawable/ic_clock.png"));
        assertEquals(zip + ";res/drawable/clock.png;0",
                service.getThemeIconInfoByFileName("com_example_clock__ic_clock"));
        // Lookup by file name accepts the mapped target name as well as the key.
        assertEquals(zip + ";res/drawable/clock.png;0", service.getThemeIconInfoByFileName("clock"));
        assertNull(service.getThemeIconInfoByFileName("missing"));
    }

    @Test
    public void answersNothingWithoutATheme() throws Exception {
        // There is nothing to wait for when no zip exists, so the test sleeps briefly and then
        // expects the unloaded state.
        setThemePath(folder.getRoot() + "/absent.zip");
        final AppIconThemeServices service = new AppIconThemeServices(context);
        Thread.sleep(100);

        assertEquals(-1, service.getTimeStamp());
        assertNull(service.getThemeIconInfo("com.example.mail", "res/drawable/icon.png"));
        assertNull(service.getThemeIconInfoByFileName("icon"));
    }

    @Test
    public void themeChangeReloadsFromTheSettingAndStopsTheLauncher() throws Exception {
        final String first = themeZip("first.zip", "res/drawable/com_example_mail__icon.png");
        final String second = themeZip("second.zip", "res/drawable-mdpi/com_example_mail__icon.png");
        final AppIconThemeServices service = startService(first);
        // The permission is granted only after startup, just before the broadcast that needs it.
        shadowOf(context).grantPermissions(Manifest.permission.CHANGE_CONFIGURATION);

        changeTheme(second);
        // String.valueOf turns a null answer into "null", so startsWith can be tried while the
        // reload is still running.
        waitFor(() -> String.valueOf(service.getThemeIconInfo("com.example.mail",
                "res/drawable/icon.png")).startsWith(second));

        // The second zip's mdpi entry reports 160.
        assertEquals(second + ";res/drawable-mdpi/com_example_mail__icon.png;160",
                service.getThemeIconInfo("com.example.mail", "res/drawable/icon.png"));
        waitFor(() -> shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .isPackageForceStopped("com.xui.launcher"));
        assertEquals("cpthemeicon", SystemProperties.get("ctl.stop"));
    }

    @Test
    public void themeThatCannotBeOpenedLetsTheNextChangeThrough() throws Exception {
        final AppIconThemeServices service = startService(
                themeZip("first.zip", "res/drawable/com_example_mail__icon.png"));
        shadowOf(context).grantPermissions(Manifest.permission.CHANGE_CONFIGURATION);
        // An empty file is not a valid zip, and the old theme's answers still have to go away.
        changeTheme(folder.newFile("broken.zip").getPath());
        waitFor(() -> service.getThemeIconInfo("com.example.mail", "res/drawable/icon.png") == null);

        final String second = themeZip("second.zip", "res/drawable/com_example_mail__icon.png");
        changeTheme(second);
        waitFor(() -> String.valueOf(service.getThemeIconInfo("com.example.mail",
                "res/drawable/icon.png")).startsWith(second));
    }

    @Test
    public void broadcastWithoutAPathOrThePermissionIsIgnored() throws Exception {
        final String first = themeZip("first.zip", "res/drawable/com_example_mail__icon.png");
        final AppIconThemeServices service = startService(first);
        final long loaded = service.getTimeStamp();

        // This broadcast has a path but no permission, yet it still points the setting at an empty
        // second.zip.
        changeTheme(themeZip("second.zip"));
        shadowOf(context).grantPermissions(Manifest.permission.CHANGE_CONFIGURATION);
        // This broadcast has the permission but no path extra.
        context.sendBroadcast(new Intent("com.xui.launcher.CHANGETHEME"));
        // Runs the looper and waits, so that a reload would have had time to happen.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);

        // An unchanged timestamp shows that neither broadcast reloaded, even though the setting
        // now names second.zip.
        assertEquals(loaded, service.getTimeStamp());
        assertTrue(service.getThemeIconInfo("com.example.mail", "res/drawable/icon.png").startsWith(first));
    }
}
