/*
 * Drives BottomTabBar and BottomToolBar through taps, raw touches and direct calls. Selections
 * reach the shared reported list through the listener that bar() installs, so a test that never
 * calls bar() hears nothing. The tab tests cover focus, locking, disabled items, removal, margins
 * and the visibility animation. The tool bar tests open the More item, which shows an ActionDialog
 * holding a list of the items that do not fit, and check what tapping its rows or its cancel
 * button reports.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.res.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BottomBarTest extends WidgetTestCase {

    /**
     * Holds the selected ids in the order the bar reports them; JUnit builds a new instance for
     * each test, so the list starts empty every time.
     */
    private final List<Integer> reported = new ArrayList<>();

    /** The tab or tool bar of that id, reporting its selections. */
    private <T extends BottomTabBar> T bar(int id) {
        final T bar = find(id);
        bar.setOnSelectoinChangeListener((b, selected) -> reported.add(selected));
        return bar;
    }

    private BottomTabBar tabBar() {
        return bar(R.id.tab_bar);
    }

    @Test
    public void itemTapSelectsAndNotifies() {
        tabBar();
        final BottomBarItem two = find(R.id.tab_two);
        final List<Boolean> heard = new ArrayList<>();
        two.setOnSelectedListener((item, selected) -> heard.add(selected));

        tap(two);

        assertTrue(two.isFocused());
        assertEquals(List.of(true), heard);
    }

    @Test
    public void newImageShowsAtOnce() {
        final BottomBarItem one = find(R.id.tab_one);
        final ColorDrawable image = new ColorDrawable();
        one.setImageResource(image);
        assertSame(image, ((ImageView) one.findViewById(R.id.bottombar_item_image)).getDrawable());
    }

    @Test
    public void itemIgnoresTapAfterMovingOut() {
        tabBar();
        final BottomBarItem two = find(R.id.tab_two);
        final float x = two.getWidth() / 2f;

        // The press starts inside the item, moves 200 px above it and ends back inside; the move
        // out must drop the press, so the final up selects nothing.
        touch(MotionEvent.ACTION_DOWN, two, x, 10);
        touch(MotionEvent.ACTION_MOVE, two, x, -200);
        touch(MotionEvent.ACTION_UP, two, x, 10);

        assertFalse(two.isFocused());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void disabledOrLockedItemIsNotSelected() {
        final BottomTabBar bar = tabBar();
        final BottomBarItem one = find(R.id.tab_one);
        final BottomBarItem two = find(R.id.tab_two);
        one.setEnabled(false);
        two.enableSelect(false);

        tap(one);
        tap(two);

        assertFalse(one.isFocused() || two.isFocused());
        assertEquals(bar.INVALID_ID, bar.getSelectedItemId());
    }

    @Test
    public void tabTapMovesTheSelection() {
        tabBar();
        final BottomBarItem one = find(R.id.tab_one);
        final BottomBarItem two = find(R.id.tab_two);

        tap(one);
        tap(two);

        assertEquals(List.of(R.id.tab_one, R.id.tab_two), reported);
        assertFalse(one.isFocused());
        assertTrue(two.isFocused());
    }

    @Test
    public void barAtAMarginRoutesTheTapToTheItemUnderIt() {
        final BottomTabBar bar = tabBar();
        ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin = 100;
        bar.requestLayout();

        tap(find(R.id.tab_two));

        assertEquals(List.of(R.id.tab_two), reported);
    }

    @Test
    public void selectionByCode() {
        final BottomTabBar bar = tabBar();

        bar.setSelection(R.id.tab_three);
        final int heard = reported.size();
        // Selecting the id that is already selected must not report a second time.
        bar.setSelection(R.id.tab_three);
        assertEquals(heard, reported.size());
        assertEquals(R.id.tab_three, bar.getSelectedItemId());
        assertTrue(((BottomBarItem) find(R.id.tab_three)).isFocused());

        bar.clearSelection();
        assertEquals(bar.INVALID_ID, bar.getSelectedItemId());
        assertFalse(((BottomBarItem) find(R.id.tab_three)).isFocused());
        // The last report from setSelection is followed by INVALID_ID from clearSelection; with
        // heard at 1, this compares subList(0, 2).
        assertEquals(List.of(R.id.tab_three, bar.INVALID_ID), reported.subList(heard - 1, heard + 1));
    }

    @Test
    public void lockedBarIgnoresTaps() {
        final BottomTabBar bar = tabBar();
        bar.lockTabBar(true);
        tap(find(R.id.tab_one));
        assertTrue(reported.isEmpty());

        bar.lockTabBar(false);
        tap(find(R.id.tab_one));
        assertEquals(List.of(R.id.tab_one), reported);
    }

    @Test
    public void findAndRemoveItems() {
        final BottomTabBar bar = tabBar();
        assertEquals(find(R.id.tab_two), bar.findItemById(R.id.tab_two));

        bar.removeItemById(R.id.tab_two);

        assertNull(bar.findItemById(R.id.tab_two));
        assertEquals(2, bar.getChildCount());
        tap(find(R.id.tab_three));
        assertEquals(List.of(R.id.tab_three), reported);
    }

    @Test
    public void visibilityAnimatesOnlyOnChange() {
        final BottomTabBar bar = tabBar();
        bar.setVisibility(View.VISIBLE);
        // Setting the visibility the bar already has starts no animation.
        assertNull(bar.getAnimation());

        bar.setVisibility(View.GONE);
        assertNotNull(bar.getAnimation());
        assertEquals(View.GONE, bar.getVisibility());
    }

    // the tool bar shows four items and "more"; E and F wait behind it
    private ListView openMore(BottomToolBar bar) {
        // Index 4 is the fifth child, the More item after the four shown ones.
        final BottomBarItem more = (BottomBarItem) bar.getChildAt(4);
        assertEquals("More", more.getText().toString());
        tap(more);
        assertTrue(bar.isPopMenuShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActionDialog);
        // The list is the first child of the dialog's android.R.id.custom container.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private BottomToolBar toolBar() {
        return bar(R.id.tool_bar);
    }

    @Test
    public void moreOpensTheRestAndReportsTheTappedRow() {
        final BottomToolBar bar = toolBar();
        tap(bar.getChildAt(1));
        // There are seven children: the four shown items, More, and E and F kept behind it.
        assertEquals(7, bar.getChildCount());
        final ListView list = openMore(bar);

        assertEquals(2, list.getCount());
        assertEquals("E", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("F", ((TextView) list.getChildAt(1)).getText().toString());

        tap(list.getChildAt(1));
        // tool_2 comes from the direct tap, then tool_6 from the second row, F.
        assertEquals(List.of(R.id.tool_2, R.id.tool_6), reported);
        assertFalse(bar.isPopMenuShowing());
    }

    @Test
    public void cancelClosesTheDialog() {
        final BottomToolBar bar = toolBar();
        openMore(bar);

        // android.R.id.button2 is the negative button, the one that
        // ActionDialog.Builder.setNegativeButton fills.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));

        assertFalse(bar.isPopMenuShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void disabledItemInTheListIsNotReported() {
        final BottomToolBar bar = toolBar();
        find(R.id.tool_5).setEnabled(false);
        final ListView list = openMore(bar);

        // The disabled tool_5 appears as the first row, E, also disabled, and tapping it reports
        // nothing.
        assertFalse(list.getChildAt(0).isEnabled());
        tap(list.getChildAt(0));

        assertTrue(reported.isEmpty());
    }

    @Test
    public void removingAndResettingRebuildTheList() {
        final BottomToolBar bar = toolBar();
        bar.removeItemById(R.id.tool_5);
        // Removing tool_5 leaves only F behind More.
        assertEquals(1, openMore(bar).getCount());
        bar.closePopMenu();

        find(R.id.tool_6).setVisibility(View.GONE);
        bar.resetBar();
        // With tool_6 hidden, resetBar rebuilds the bar without More and leaves five children.
        assertEquals(5, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertFalse("More".equals(((BottomBarItem) bar.getChildAt(i)).getText().toString()));
        }
    }
}
