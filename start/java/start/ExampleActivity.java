/*
 * Shows R.layout.example and logs, under the tag Example, what its widgets report: tab selections
 * from two bottom bars, and slides, slide-out button clicks, edit mode and row checks from a
 * six-row list.
 */
package start;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BottomTabBar;
import android.widget.ListView;
import android.widget.ListViewX;

import com.android.internal.res.R;

/** The example app: the widgets in a layout of its own, logging what their listeners receive. */
public class ExampleActivity extends Activity {

    private static final String TAG = "Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example);

        // One listener serves both bars, so its lines do not say which bar changed. INVALID_ID
        // logs "none" instead of looking up an item.
        final BottomTabBar.OnSelectionChangeListener selection =
                (bar, id) -> Log.i(TAG, "selected "
                        + (id == bar.INVALID_ID ? "none" : bar.findItemById(id).getText()));
        ((BottomTabBar) findViewById(R.id.example_tabs)).setOnSelectoinChangeListener(selection);
        ((BottomTabBar) findViewById(R.id.example_tools)).setOnSelectoinChangeListener(selection);

        final ListViewX list = findViewById(R.id.example_list);
        // simple_list_item_1 shows each label as a single text row.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[] {"Inbox", "Drafts", "Sent", "Archive", "Spam", "Trash"}));
        // Logs the row position together with the slide status value exactly as received.
        list.setOnSlideListener((view, position, status) ->
                Log.i(TAG, "row " + position + " slide status " + status));
        list.setOnSlideOutItemClickListener((view, position, id) ->
                Log.i(TAG, "row " + position + " button clicked"));
        // The callbacks only log, and the checked-item arrays are not kept.
        list.setOnEditModeStateListener(new ListViewX.OnEditModeStateListener() {
            public void onPrepareEditMode(ListView listView, boolean[] checkedItems) {
                Log.i(TAG, "edit mode");
            }

            public void onExitEditMode(ListView listView, boolean[] checkedItems) {
                Log.i(TAG, "edit mode left");
            }

            public void onItemCheckedChanged(ListView listView, int position, long itemId,
                    boolean checked) {
                Log.i(TAG, "row " + position + (checked ? " checked" : " unchecked"));
            }

            public void onMultiItemCheckedChanged(ListView listView, boolean[] checkedItems) {
                // Only the first entry is read: a true first entry logs all rows checked, and an
                // empty array logs unchecked.
                Log.i(TAG, "all rows " + (checkedItems.length > 0 && checkedItems[0] ? "checked" : "unchecked"));
            }

            public String getCustomizedTitle(ListView listView, int selectItem) {
                return null;
            }

            public void prepareCustomizedTitle(ListView listView, View topBarView) {
            }
        });
    }
}
