/*
 * Runs ExampleActivity under Robolectric through Starts, with native graphics so that drawing
 * yields real pixels, then draws the activity's decor view into a bitmap of its own size and
 * writes it as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.graphics.Canvas;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Starts the example app under Robolectric and writes its screen to the file example.png names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    public static void main(String[] args) {
        Starts.run(ExampleStart.class);
    }

    @Test
    public void start() throws Exception {
        // Sends Log output to standard output, so the activity's listener logs are printed.
        ShadowLog.stream = System.out;
        final Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs posted main-looper work before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final String file = System.getProperty("example.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
