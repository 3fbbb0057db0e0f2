/*
 * Exercises ListViewX on a list of 30 text rows, each wrapped in a SlideView. It covers rows that
 * swipe open and shut, and long press with the edit bar for checking rows. It also covers the
 * stretch of a row's anim_space when the list is pulled or flung past an edge, and the add, remove
 * and batch remove animations. Further tests cover the status bar broadcast that scrolls to the
 * top, and split rows whose tagged view stays fixed. Listener callbacks are written as short
 * strings into events, so each test checks both the order and the content of what was reported.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.android.internal.res.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListViewXTest extends WidgetTestCase {

    private static final int ROWS = 30;

    /**
     * Callbacks are stored as text, such as 2:1 when position 2 reports slide status 1, or 2 true
     * when a row is checked.
     */
    private final List<String> events = new ArrayList<>();
    private ListViewX list;
    private View editBar;

    /**
     * The mode is set before the adapter is attached, and the list is idled once, so callers find
     * the rows as children.
     */
    private ListViewX list(int mode) {
        list = find(R.id.list);
        list.setListItemMode(mode);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < ROWS; i++) {
            rows.add("Row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        idle(0);
        return list;
    }

    private ListViewX list() {
        // Reloads the rows and keeps whatever mode the list already has.
        return list(((ListViewX) find(R.id.list)).getListItemMode());
    }

    private SlideView row(int position) {
        // Children are indexed from the first visible position, so only a position on screen gives
        // a row; with the first visible at 20, position 22 is child 2.
        return (SlideView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int space(View row) {
        // The stretch of a row is read as the layout height of its anim_space view, which is 0 at
        // rest.
        return row.findViewById(R.id.anim_space).getLayoutParams().height;
    }

    // ---- sliding rows

    private void recordSlides() {
        list.setOnSlideListener((view, position, status) -> events.add(position + ":" + status));
    }

    @Test
    public void swipeOpensRowAndItsButtonReportsThePosition() {
        list();
        recordSlides();
        list.setOnSlideOutItemClickListener((view, position, id) -> events.add("click " + position));
        final SlideView row = row(2);

        drag(row, 250, 20, 150, 20);
        idle(1000);
        assertEquals(SlideView.SLIDE_STATUS_ON, row.getSlidingStatus());
        // The row reports status 1 and then status 2, and it ends open.
        assertEquals(List.of("2:1", "2:2"), events);

        // The parent of the title is the slid-out part; tapping it reports the row's position and
        // folds the row again.
        tap((View) row.findViewById(R.id.slideview_title).getParent());
        idle(1000);
        assertTrue(events.contains("click 2"));
        assertEquals(SlideView.SLIDE_STATUS_OFF, row.getSlidingStatus());
    }

    @Test
    public void shortSwipeSnapsBack() {
        list();
        recordSlides();
        final SlideView row = row(1);

        // A 40 px drag is too short to open the row: the last report is status 0, and status 2
        // never comes.
        drag(row, 250, 20, 210, 20);
        idle(1000);

        assertEquals(SlideView.SLIDE_STATUS_OFF, row.getSlidingStatus());
        assertEquals("1:0", events.get(events.size() - 1));
        assertFalse(events.contains("1:2"));
    }

    @Test
    public void modeWithoutRightSlideKeepsRowsFromSlidingRight() {
        // Here the mode comes through the listMode attribute when the list is built, not through
        // setListItemMode.
        list = new ListViewX(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.listMode, "17").build());
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"Row 0", "Row 1"}));
        idle(0);

        touch(MotionEvent.ACTION_DOWN, row(1), 100, 20);
        idle(30);
        // A 100 px move to the right after the press must not start a slide in this mode.
        touch(MotionEvent.ACTION_MOVE, row(1), 200, 20);
        assertFalse(row(1).isSliding());
        touch(MotionEvent.ACTION_UP, row(1), 200, 20);
    }

    @Test
    public void rowContentCanBeCleared() {
        list();
        final SlideView row = row(1);
        // Null content is accepted and is read back as null.
        row.setContentView(null);
        assertNull(row.getContentView());
    }

    @Test
    public void nextTouchFoldsAnOpenRow() {
        list();
        list.setOnSlideOutItemClickListener((view, position, id) -> events.add("click " + position));
        final SlideView row = row(1);
        drag(row, 250, 20, 150, 20);
        idle(1000);

        // Touching another row only folds the open one; the click on its button is never reported.
        tap(row(3));
        idle(1000);

        assertEquals(SlideView.SLIDE_STATUS_OFF, row.getSlidingStatus());
        assertTrue(events.isEmpty());
    }

    // ---- edit mode

    private void recordEditMode() {
        list.setOnEditModeStateListener(new ListViewX.OnEditModeStateListener() {
            public void onPrepareEditMode(ListView listView, boolean[] checkedItems) {
                // Each callback logs the check state of fixed rows, so the log shows which rows
                // were checked at that moment.
                events.add("prepare " + checkedItems[1]);
            }

            public void onExitEditMode(ListView listView, boolean[] checkedItems) {
                events.add("exit " + checkedItems[1] + checkedItems[2]);
            }

            public void onItemCheckedChanged(ListView listView, int position, long itemId, boolean checked) {
                events.add(position + " " + checked);
            }

            public void onMultiItemCheckedChanged(ListView listView, boolean[] checkedItems) {
                events.add("all " + checkedItems[0]);
            }

            public String getCustomizedTitle(ListView listView, int selectItem) {
                // Returning null leaves the list's own title, which is read below as 1 selected
                // and so on.
                return null;
            }

            public void prepareCustomizedTitle(ListView listView, View topBarView) {
                editBar = topBarView;
                assertFalse(TextUtils.isEmpty(
                        ((TextView) editBar.findViewById(R.id.listviewx_select_all)).getText()));
            }
        });
    }

    private void longPress(View row) {
        // Holding the press through idle(1000) makes it a long press.
        touch(MotionEvent.ACTION_DOWN, row, 150, 20);
        idle(1000);
        touch(MotionEvent.ACTION_UP, row, 150, 20);
        idle(0);
    }

    @Test
    public void longPressEntersEditModeAndTapsToggleRows() {
        list();
        recordEditMode();
        touch(MotionEvent.ACTION_DOWN, row(1), 150, 20);
        // A cancelled press must not enter edit mode, even with the wait after it.
        touch(MotionEvent.ACTION_CANCEL, row(1), 150, 20);
        idle(1000);
        assertTrue(events.isEmpty());

        longPress(row(1));
        assertEquals(List.of("prepare true"), events);
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(row(1).isViewChecked());

        tap(row(2));
        tap(row(1));
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.getCheckedItemPositions().get(2));
        assertFalse(list.getCheckedItemPositions().get(1));
        // Tapping row 2 checks it, and tapping row 1 unchecks the row that the long press checked.
        assertEquals(List.of("prepare true", "2 true", "1 false"), events);
    }

    private String editTitle() {
        return ((TextView) editBar.findViewById(R.id.listviewx_edit_title)).getText().toString();
    }

    @Test
    public void editBarSelectsAllAndLeaves() {
        list();
        recordEditMode();
        longPress(row(1));
        assertEquals("1 selected", editTitle());

        final TextView selectAll = editBar.findViewById(R.id.listviewx_select_all);
        tap(selectAll);
        assertEquals(ROWS, list.getCheckedItemCount());
        assertEquals(ROWS + " selected", editTitle());
        assertEquals("Unselect all", selectAll.getText().toString());
        tap(selectAll);
        // With nothing checked, the positions come back as null, not as an empty array.
        assertNull(list.getCheckedItemPositions());
        assertEquals("No item selected", editTitle());
        tap(selectAll);

        tap(editBar.findViewById(R.id.listviewx_cancel));
        // Select all is tapped a third time before cancel, so exit sees rows 1 and 2 checked; the
        // log has one all entry for each tap.
        assertEquals(List.of("prepare true", "all true", "all false", "all true", "exit truetrue"),
                events);
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(row(1).isViewChecked());
    }

    @Test
    public void backLeavesEditModeAndOtherKeysReachTheList() {
        list();
        recordEditMode();
        list.startEditMode();
        list.requestFocus();
        // In edit mode a direction key is still consumed by the list.
        assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // Back leaves edit mode; nothing was checked, so both prepare and exit log false.
        assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("prepare false", "exit falsefalse"), events);
        // Outside edit mode, Back is not consumed.
        assertFalse(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void dragDownTheCheckColumnChecksThePassedRows() {
        list();
        longPress(row(4));
        final SlideView first = row(0);

        // At x 5, in the check column, the drag goes down two row heights from row 0 and passes
        // rows 0, 1 and 2; with row 4 from the long press, that makes four.
        drag(first, 5, 20, 5, 20 + 2 * first.getHeight());
        idle(0);

        final SparseBooleanArray checked = list.getCheckedItemPositions();
        assertEquals(4, list.getCheckedItemCount());
        assertTrue(checked.get(0) && checked.get(1) && checked.get(2) && checked.get(4));
    }

    // ---- pull at the edges

    private void pullDown(int distance) {
        final SlideView row = row(1);
        touch(MotionEvent.ACTION_DOWN, row, 100, 10);
        // Moves in 10 px steps, each after idle(30); a distance of 200 sends 20 moves.
        for (int y = 10; y <= distance; y += 10) {
            idle(30);
            touch(MotionEvent.ACTION_MOVE, row, 100, 10 + y);
        }
    }

    @Test
    public void pullAtTheTopStretchesRowsThatSpringBackAndBounce() {
        list();
        pullDown(200);
        // The stretch is largest at the top row and falls off downward, yet it still reaches row
        // 3.
        assertTrue(space(row(0)) > space(row(3)));
        assertTrue(space(row(3)) > 0);

        touch(MotionEvent.ACTION_UP, row(1), 100, 210);
        idle(330);
        assertEquals(0, space(row(0)));
        // Once the space is gone, the top row overshoots upward and then settles back at 0.
        assertTrue(row(0).getTranslationY() < 0);
        idle(300);
        assertEquals(0, row(0).getTranslationY(), 0);
    }

    @Test
    public void noPullInEditMode() {
        list();
        list.startEditMode();
        pullDown(200);
        // Edit mode turns the pull off, so the top row stays unstretched.
        assertEquals(0, space(row(0)));
        touch(MotionEvent.ACTION_UP, row(1), 100, 210);
    }

    /** Flings the list by a quick swipe, and gives the most that a row stretched after it. */
    private int stretchAfterFling(int dy) {
        // Uses the row two below the first visible, so the touch starts on a row that is on screen
        // after any earlier scroll.
        final View row = row(list.getFirstVisiblePosition() + 2);
        touch(MotionEvent.ACTION_DOWN, row, 20, 20);
        // Four moves one frame apart give the release a speed; a negative dy swipes up, toward the
        // end of the list.
        for (int step = 1; step <= 4; step++) {
            idle(0);
            touch(MotionEvent.ACTION_MOVE, row, 20, 20 + dy * step / 4);
        }
        touch(MotionEvent.ACTION_UP, row, 20, 20 + dy);
        int most = 0;
        // Samples the stretch of every visible child for 150 frames and keeps the largest.
        for (int frame = 0; frame < 150; frame++) {
            idle(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                most = Math.max(most, space(list.getChildAt(i)));
            }
        }
        return most;
    }

    @Test
    public void flingToAnEdgeStretchesAndReturns() {
        list();
        assertTrue(stretchAfterFling(-400) > 0);
        // A swipe of -400 flings to the last row and stretches there; 400 flings back to the first
        // row, which ends unstretched.
        assertEquals(ROWS - 1, list.getLastVisiblePosition());
        assertTrue(stretchAfterFling(400) > 0);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(0, space(row(0)));
    }

    // ---- add and remove animations

    @Test
    public void addAndRemoveAnimateTheRowsFromThePosition() {
        list();
        list.startAddAnimation(1);
        // Only the rows from the given position on are animated, and row 0 above it stays still.
        assertNull(row(0).getAnimation());
        assertTrue(row(1).getAnimation() instanceof TranslateAnimation);
        assertNotNull(row(4).getAnimation());
        idle(1000);

        list.startRemoveAnimation(3);
        // Remove from position 3 likewise leaves row 2 alone.
        assertNull(row(2).getAnimation());
        assertNotNull(row(3).getAnimation());
    }

    @Test
    public void batchRemoveSlidesCheckedRowsOutAndPushesTheRestUp() {
        list();
        list.setOnEditModeStateListener(new ListViewX.OnEditModeStateListener() {
            public void onPrepareEditMode(ListView listView, boolean[] checkedItems) {
                // Marking row 1 in the array handed to prepare checks it before the batch remove.
                checkedItems[1] = true;
            }

            public void onExitEditMode(ListView listView, boolean[] checkedItems) {
            }

            public void onItemCheckedChanged(ListView listView, int position, long itemId, boolean checked) {
            }

            public void onMultiItemCheckedChanged(ListView listView, boolean[] checkedItems) {
            }

            public String getCustomizedTitle(ListView listView, int selectItem) {
                return "title";
            }

            public void prepareCustomizedTitle(ListView listView, View topBarView) {
            }
        });
        list.startEditMode();
        idle(1000);

        list.startBatchRemoveAnimation();
        idle(150);
        // Early in the run only the checked row 1 fades, while row 2 keeps full alpha.
        assertTrue(row(1).getAlpha() < 1);
        assertEquals(1, row(2).getAlpha(), 0);
        idle(800);
        // After the fade, row 2 has moved up by one row height into row 1's place, while row 0
        // above never moves.
        assertEquals(-row(2).getHeight(), row(2).getTranslationY(), 0.5);
        assertEquals(0, row(0).getTranslationY(), 0);
    }

    @Test
    public void batchRemoveWithAFooterOnScreen() {
        list = find(R.id.list);
        // With three rows and a footer, the footer is in view while row 1 is removed.
        list.addFooterView(new TextView(activity));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"Row 0", "Row 1", "Row 2"}));
        idle(0);
        longPress(row(1));

        list.startBatchRemoveAnimation();
        idle(800);

        // Row 2 still moves up a full row height with the footer below it.
        assertEquals(-row(2).getHeight(), row(2).getTranslationY(), 0.5);
    }

    // ---- status bar tap

    @Test
    public void statusBarClickGoesToTheFirstRow() {
        list();
        list.setSelection(20);
        idle(0);
        assertEquals(20, list.getFirstVisiblePosition());

        // The list answers this broadcast by jumping to position 0.
        activity.sendBroadcast(new Intent("com.android.systemui.statusbar.click.event"));
        idle(0);

        assertEquals(0, list.getFirstVisiblePosition());
    }

    // ---- split rows

    @Test
    public void splitRowKeepsTheTaggedViewFixed() {
        // Two mode flags are combined with a bitwise OR.
        list(ListViewX.LIST_MODE_SPLIT_SLIDE_VIEW | ListViewX.LIST_MODE_LEFT_SLIDE_SHOW_ITEM);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return ROWS;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                final LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                final TextView fixed = new TextView(activity);
                fixed.setText("Fixed " + position);
                // The tag marks the view that the split row keeps out of the sliding part.
                fixed.setTag(ListViewX.FIX_ITEM_FLAG);
                content.addView(fixed);
                final TextView sliding = new TextView(activity);
                sliding.setText("Row " + position);
                sliding.setHeight(48);
                content.addView(sliding);
                return content;
            }
        });
        idle(0);
        recordSlides();
        final SlideViewEx row = (SlideViewEx) list.getChildAt(1);
        final View fixed = row.getFixedView();
        assertEquals("Fixed 1", ((TextView) fixed).getText().toString());
        // The fixed view is taken out, so the slide content keeps one child, the sliding text.
        assertEquals(1, ((ViewGroup) row.getSlideView().getContentView()).getChildCount());

        drag(fixed, 250, 5, 150, 5);
        idle(1000);
        // A drag on the fixed view starts no slide.
        assertTrue(events.isEmpty());

        drag(row.getSlideView(), 250, 20, 150, 20);
        idle(1000);
        // The same drag on the sliding part opens row 1 as usual.
        assertEquals(List.of("1:1", "1:2"), events);
    }
}
