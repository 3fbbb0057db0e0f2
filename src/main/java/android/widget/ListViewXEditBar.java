package android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.res.R;

/**
 * This class is used to display tool bar ("cancel", "select all"...).
 */
public class ListViewXEditBar {

    /**
     * view contains add and delete edit title.
     */
    private View mContainerView;

    /**
     * pop up window.
     */
    private PopupWindow mPopWin = null;

    /**
     * flag, contains all items are selected or not.
     */
    private boolean mAllSelected = true;

    /**
     * select all.
     */
    private final String SELECT_ALL;

    /**
     * Non-select all.
     */
    private final String UNSELECT_ALL;

    /**
     * Context.
     */
    private Context mContext;

    /**
     * Attaching a ListViewX.
     */
    private ListViewX mListView;

    /**
     * cancel button group.
     */
    private TextView mCancel;

    /**
     * chose all button group.
     */
    private TextView mSelectAll;

    /**
     * sub-head title.
     */
    private TextView mTitle;

    /**
     * Constructor.
     *
     * @param listView
     *            attaching view.
     */
    public ListViewXEditBar(ListView listView, int resId) {
        // The list must be a ListViewX; any other ListView throws ClassCastException here.
        mListView = (ListViewX) listView;
        mContext = mListView.getContext();

        View barView = LayoutInflater.from(mContext).inflate(resId, mListView, false);
        mContainerView = barView.findViewById(R.id.parentPanel);
        mCancel = (TextView) barView.findViewById(R.id.listviewx_cancel);
        // Each colour setter runs after its TextView is found, because the setters skip a null
        // view.
        setLeftTextColor(mListView.getCustomizedLeftTextColor());
        mSelectAll = (TextView) barView.findViewById(R.id.listviewx_select_all);
        setRightTextColor(mListView.getCustomizedRightTextColor());
        mTitle = (TextView) barView.findViewById(R.id.listviewx_edit_title);

        SELECT_ALL = mContext.getResources().getString(R.string.listview_x_title_select_all);
        UNSELECT_ALL = mContext.getResources().getString(R.string.listview_x_title_unselect_all);
        updateTitle(0);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.closeEditScreen();
            }
        });
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAll();
            }
        });

        mPopWin = new PopupWindow(barView);
        mPopWin.setTouchable(true);
        mPopWin.setOutsideTouchable(true);
        screenLayout();
    }

    /**
     * display tool bar on {@link #mListView}.
     */
    public void show() {
        mPopWin.showAtLocation(mListView, Gravity.TOP, 0, 54);
    }

    /**
     * Update title.
     *
     * @param number
     *            number of items have been selected.
     */
    public void updateTitle(int number) {
        String title = mListView.getEditModeCustomizedTitle(number);
        if (title == null) {
            if (number > 0) {
                title = mContext.getResources().getString(R.string.listview_x_title_items_selected, number);
            } else {
                title = mContext.getResources().getString(R.string.listview_x_title_no_item_selected);
            }
        }
        mTitle.setText(title);
        // Everything counts as selected when number equals the rows minus headers and footers. 12
        // rows with 1 header and 1 footer gives 10, so a number of 10 switches the label to
        // unselect. With no data rows, 0 also counts as all selected.
        if (number == (mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount())) {
            mAllSelected = true;
        } else {
            mAllSelected = false;
        }
        updateSelectAllText();
    }

    /**
     * disappear tool bar in {@link #mListView}.
     */
    public void close() {
        mPopWin.dismiss();
    }

    /**
     * get content view of this object. i.e. R.id.parentPanel.
     *
     * @return content view of this object.
     */
    public View getView() {
        return mContainerView;
    }

    /**
     * set left text color.
     */
    public void setLeftTextColor(ColorStateList colorStateList) {
        if (mCancel != null && colorStateList != null) {
            mCancel.setTextColor(colorStateList);
        }
    }

    /**
     * set right text color.
     */
    public void setRightTextColor(ColorStateList colorStateList) {
        if (mSelectAll != null && colorStateList != null) {
            mSelectAll.setTextColor(colorStateList);
        }
    }

    /**
     * set the status of left button .
     */
    public void setLeftButtonEnabled(boolean enabled) {
        if (mCancel != null) {
            mCancel.setEnabled(enabled);
        }
    }

    /**
     * set the status of right button .
     */
    public void setRightButtonEnabled(boolean enabled) {
        if (mSelectAll != null) {
            mSelectAll.setEnabled(enabled);
        }
    }

    /**
     * Adjust tool bar layout based on screen dimensions.
     */
    private void screenLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        int height = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height_xui);
        // Uses the full width of the default display, fixed at construction.
        mPopWin.setWidth(dm.widthPixels);
        mPopWin.setHeight(height);
    }

    /**
     * select all items or unselect all items.
     */
    private void onSelectAll() {
        // Toggles from the state set by the last updateTitle(): when everything is selected this
        // deselects all, otherwise it selects all.
        mListView.selectAllListItem(!mAllSelected);
    }

    /**
     * update text of "select all" or "unselect all".
     */
    private void updateSelectAllText() {
        if (mAllSelected) {
            mSelectAll.setText(UNSELECT_ALL);
        } else {
            mSelectAll.setText(SELECT_ALL);
        }
    }

}
