/*
 * Checks the mesh animations of AnimTextView by drawing the view into a bitmap and counting the
 * inked pixels in its top right quarter. A TWEAK leaves that area empty until it is cancelled, and
 * a ROTATE turns the text about its right edge back to zero. A SlideView row's title swings past
 * zero before it settles.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.android.internal.res.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimTextViewTest extends WidgetTestCase {

    /** Counts the drawn pixels in the top right quarter of the view. */
    private static int inkTopRight(TextView view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int x = view.getWidth() / 2; x < view.getWidth(); x++) {
            // The rows stop one short of half the height, so text folded onto the middle row adds
            // no ink; with a height of 40 the loop reads rows 0 to 18.
            for (int y = 0; y < view.getHeight() / 2 - 1; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    ink++;
                }
            }
        }
        return ink;
    }

    @Test
    public void tweakDrawsThroughTheMeshUntilCancelled() {
        final AnimTextView text = find(R.id.anim_text);
        final int plain = inkTopRight(text);
        // A nonzero baseline gives the later zero and equality checks their meaning.
        assertTrue(plain > 0);

        text.startMeshAnimation(AnimTextView.AnimationType.TWEAK);
        idle(200);
        assertTrue(text.isDrawCahe());
        // the right part is still folded flat onto the middle row
        assertEquals(0, inkTopRight(text));

        text.cancelMeshAnimation();
        assertFalse(text.isDrawCahe());
        assertEquals(plain, inkTopRight(text));
    }

    @Test
    public void rotateTurnsTheTextIn() {
        final AnimTextView text = find(R.id.anim_text);
        text.setDuration(400);
        text.startMeshAnimation(AnimTextView.AnimationType.ROTATE);
        idle(200);
        assertTrue(text.isDrawCahe());
        // Halfway through the 400 set by setDuration, the view is turned partly in, about a pivot
        // at its right edge.
        assertTrue(text.getRotationY() > 0 && text.getRotationY() < 70);
        assertEquals(text.getWidth(), text.getPivotX(), 0.5);
        idle(400);
        assertEquals(0, text.getRotationY(), 0);
    }

    @Test
    public void slideTitleSwingsPastItsPlace() {
        final ListView list = find(R.id.list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"Row"}));
        idle(0);
        final SlideView row = (SlideView) list.getChildAt(0);
        final AnimTextView title = row.findViewById(R.id.slideview_title);

        drag(row, 250, 20, 150, 20);
        // Starting at 70 and taking the minimum over 100 frames catches any overshoot below zero,
        // which a single final read would miss.
        float least = 70;
        for (int frame = 0; frame < 100; frame++) {
            idle(0);
            least = Math.min(least, title.getRotationY());
        }
        assertTrue(title.isDrawCahe());
        assertTrue(least < 0);
        assertEquals(0, title.getRotationY(), 0.01);
    }

    @Test
    public void rotateAfterATweakUnfoldsAndCancelStraightens() {
        final AnimTextView text = find(R.id.anim_text);
        text.startMeshAnimation(AnimTextView.AnimationType.TWEAK);
        idle(200);
        text.startMeshAnimation(AnimTextView.AnimationType.ROTATE);
        idle(800);
        // Ink back in the top right shows that the rotate unfolded the tweak.
        assertTrue(inkTopRight(text) > 0);

        text.startMeshAnimation(AnimTextView.AnimationType.ROTATE);
        idle(200);
        // Cancelling partway through a rotate sets the rotation straight back to zero.
        text.cancelMeshAnimation();
        assertEquals(0, text.getRotationY(), 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeDurationIsRefused() {
        ((AnimTextView) find(R.id.anim_text)).setDuration(-1);
    }
}
