package start;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xui.content.res.AppIconThemeServices;

/**
 * Does system_server's part for AppIconThemeServices: points the theme path setting at the zip
 * that theme.zip names, creates the service, waits until it is ready, and prints its answer for
 * the package and resource path that package and resource name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStart {

    public static void main(String[] args) {
        Starts.run(ServiceStart.class);
    }

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "XUI_LAUNCHER_THEME_PATH",
                System.getProperty("theme.zip"));
        final AppIconThemeServices service = new AppIconThemeServices(context);
        for (int i = 0; i < 500 && service.getTimeStamp() == -1; i++) {
            Thread.sleep(10);
        }
        if (service.getTimeStamp() == -1) {
            throw new IllegalStateException("no theme zip at " + System.getProperty("theme.zip"));
        }
        System.out.println(service.getThemeIconInfo(System.getProperty("package"),
                System.getProperty("resource")));
    }
}
