package android.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.android.internal.res.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** An activity with the library's theme showing res/layout/widgets.xml, and real touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestCase {

    protected Activity activity;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
    private long downTime;

    @Before
    public void showWidgets() {
        // a tracker pooled by an earlier test can share its state with a new one: empty the pool
        VelocityTracker.obtain();
        VelocityTracker.obtain();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // the screen has been touched, and frames come only as time passes
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchMode", ClassParameter.from(boolean.class, true));
        ShadowChoreographer.setPaused(true);
        activity.setContentView(R.layout.widgets);
        idle(0);
    }

    /** Lets running animations end: the animation handler outlives the test on this thread. */
    @After
    public void finishAnimations() {
        idle(1500);
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    /** Lets at least one frame's time pass, drawing a frame each 16 ms as the screen would. */
    protected void idle(long millis) {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(frame);
            millis -= 16;
        } while (millis > 0);
    }

    /** Sends one event at a point of the view, in its own coordinates, through its window. */
    protected void touch(int action, View view, float x, float y) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        final MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    protected void tap(View view) {
        idle(0);
        touch(MotionEvent.ACTION_DOWN, view, view.getWidth() / 2f, view.getHeight() / 2f);
        idle(50);
        touch(MotionEvent.ACTION_UP, view, view.getWidth() / 2f, view.getHeight() / 2f);
        // the list clicks once the row's pressed state has shown
        idle(200);
    }

    /** Drags from one point of the view to another in slow steps, then lifts. */
    protected void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, view, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            idle(30);
            touch(MotionEvent.ACTION_MOVE, view, fromX + (toX - fromX) * step / 10,
                    fromY + (toY - fromY) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, view, toX, toY);
    }
}
