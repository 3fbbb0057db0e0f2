/*
 * Checks that touching the first or last child of a three-child SlideLinearLayout row swaps the
 * matching edge image to its pressed drawable, and that lifting or cancelling the touch turns both
 * edge images to the normal drawable, while touching the middle child changes neither. Touches go
 * through WidgetTestCase, and image states are read as resource ids.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.android.internal.res.R;

import org.junit.Test;

public class SlideLinearLayoutExTest extends WidgetTestCase {

    private int image(int id) {
        // Compares drawables by the resource id the shadow recorded when the drawable was created,
        // not by pixels, so the three states slide_edge, slide_edge_pressed and slide_edge_normal
        // stay distinct.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void edgeChildrenPressTheirImagesUntilTheTouchEnds() {
        final View first = find(R.id.slide_first);
        final View last = find(R.id.slide_last);
        assertTrue(first.getParent() instanceof SlideLinearLayout);
        // Exactly three children, so child 1 in the other test is the middle one.
        assertEquals(3, ((SlideLinearLayout) first.getParent()).getChildCount());

        // The point (5, 5) is in the child's own coordinates; touch adds the child's window
        // location.
        touch(MotionEvent.ACTION_DOWN, first, 5, 5);
        assertEquals(R.drawable.slide_edge_pressed, image(R.id.slide_left_drawable));
        // The untouched edge keeps its first drawable, slide_edge, until the touch ends.
        assertEquals(R.drawable.slide_edge, image(R.id.slide_right_drawable));
        touch(MotionEvent.ACTION_UP, first, 5, 5);
        assertEquals(R.drawable.slide_edge_normal, image(R.id.slide_left_drawable));
        assertEquals(R.drawable.slide_edge_normal, image(R.id.slide_right_drawable));

        touch(MotionEvent.ACTION_DOWN, last, 5, 5);
        assertEquals(R.drawable.slide_edge_normal, image(R.id.slide_left_drawable));
        assertEquals(R.drawable.slide_edge_pressed, image(R.id.slide_right_drawable));
        // A cancel has to restore the normal image just as an up does.
        touch(MotionEvent.ACTION_CANCEL, last, 5, 5);
        assertEquals(R.drawable.slide_edge_normal, image(R.id.slide_right_drawable));
    }

    @Test
    public void middleChildLeavesTheImages() {
        final SlideLinearLayout row = (SlideLinearLayout) find(R.id.slide_first).getParent();
        // The middle child gets a down with no up, and both edges must still show the first
        // drawable.
        touch(MotionEvent.ACTION_DOWN, row.getChildAt(1), 5, 5);
        assertEquals(R.drawable.slide_edge, image(R.id.slide_left_drawable));
        assertEquals(R.drawable.slide_edge, image(R.id.slide_right_drawable));
    }
}
