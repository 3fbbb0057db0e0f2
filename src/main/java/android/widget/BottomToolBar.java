package android.widget;

import android.app.ActionDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.internal.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tool bar for displaying operation menu items.
 *
 */
public class BottomToolBar extends BottomTabBar {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "BottomToolBar";

    /**
     * key of item text.
     */
    private static final String TEXT = "text";

    /**
     * key of item index.
     */
    private static final String INDEX = "itemIndex";

    /**
     * key of item id.
     */
    private static final String ITEM_ID = "itemId";

    /**
     * padding of bar.
     */
    private int mBarHPadding = 0;

    /**
     * Maximum number of visible menu items.
     */
    private int mItemMaxCount;

    /**
     * Number of visible items.
     */
    private int mVisibleItemCount;

    /**
     * tint color of tool bar item text.
     */
    private ColorStateList mItemTextColor;

    /**
     * disabled tint color of tool bar item text.
     */
    private int mItemTextDisabledColor;

    /**
     * tool bar screen width.
     */
    private int mScreenWidth;

    /**
     * needs to show more menu.
     */
    private boolean mShowMore = false;

    /**
     * It is used to display further menu items, when the number of menu items exceed {@link #mItemMaxCount}.
     */
    private ActionDialog mPopDialog;

    /**
     * stores the menu items.
     */
    private final ArrayList<Map<String, Object>> mMoreItemList = new ArrayList<Map<String, Object>>();

    /**
     * List view inside {@link #mPopDialog}.
     */
    private ListView mMoreItemListView = null;

    /**
     * The "more" item in the bar that opens {@link #mPopDialog}.
     */
    private View mMoreView = null;

    /**
     * listener of item.
     */
    private BottomBarItem.OnSelectedListener mChildOnSelectedChangeListener;

    // Shared layout parameters used by more view.
    private final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Simple constructor to use when creating a widget from code.
     *
     * @param context
     *            The Context the widget is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public BottomToolBar(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a BottomToolBar from XML. This is called when a
     * widget is being constructed from an XML file, supplying attributes that
     * were specified in the XML file. This version uses the bottomToolBarStyle
     * theme attribute as default style.
     *
     * @param context
     *            The Context the widget is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public BottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomToolBarStyle);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating.
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will
     *            be applied (beyond what is included in the theme). This may
     *            either be an attribute resource, whose value will be retrieved
     *            from the current theme, or an explicit style resource.
     */
    public BottomToolBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating.
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will
     *            be applied (beyond what is included in the theme). This may
     *            either be an attribute resource, whose value will be retrieved
     *            from the current theme, or an explicit style resource.
     */
    public BottomToolBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Attributes are read by position in the BottomToolBar styleable: 0 background, 1 text
        // colour, 3 item limit, 4 disabled text colour.
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.BottomToolBar, defStyle, defStyleRes);

        // background color
        setBackgroundColor(attributes.getColor(0,
                getResources().getColor(R.color.bottom_toolbar_background)));

        // set the item limit of display
        int maxCount = Integer.parseInt(getResources().getString(R.string.bottom_bar_tool_bar_item_max_count));
        // Adds one slot for the "more" item. A limit of 4 gives mItemMaxCount 5: once 5 or more
        // items are visible, the bar shows 4 of them plus "more", and the rest go to the pop up
        // list. A fractional limit is truncated first, so 4.7 also gives 5. A limit string that is
        // not an integer makes Integer.parseInt throw.
        mItemMaxCount = (int) attributes.getFloat(3, maxCount) + 1;

        // get color of item text.
        mItemTextColor = attributes.getColorStateList(1);

        // disabled color of item text.
        mItemTextDisabledColor = attributes.getColor(4,
                getResources().getColor(R.color.bottom_toolbar_item_text_disabled));

        attributes.recycle();

        init(context, attrs);
    }

    /**
     * override, needs to dismiss pops whenever the visibility is set.
     *
     * @param visibility
     *            tool bar visibility strategies.
     */
    @Override
    public void setVisibility(int visibility) {
        // Dismisses the "more" dialog first so it does not stay on screen over a bar whose
        // visibility changes.
        closePopMenu();
        super.setVisibility(visibility);
    }

    /**
     * override, after removing, needs to turn to reset configuration in tool bar.
     *
     * @param itemId
     *            item id.
     */
    @Override
    public void removeItemById(int itemId) {
        super.removeItemById(itemId);
        // Removing an item can change which item crosses the limit, so the "more" item and the pop
        // up list are rebuilt, and the new "more" item takes the bar's colours.
        updateMoreItemList();
        updateItemsTextColor();
    }

    /**
     * reset the bar.
     */
    public void resetBar() {
        updateMoreItemList();
        updateItemsTextColor();
        invalidate();
    }

    /**
     * pop menu is showing or not.
     *
     * @return true means showing, false means not.
     */
    public boolean isPopMenuShowing() {
        return mPopDialog != null && mPopDialog.isShowing();
    }

    /**
     * Close pop up menu.
     */
    public void closePopMenu() {
        // Only a showing dialog is dropped. A dialog that was created but is hidden is kept and
        // reused by showMoreMenu().
        if (mPopDialog != null && mPopDialog.isShowing()) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    /**
     * Lays out the visible children evenly across the bar.
     *
     * @param changed
     *            please see {@link LinearLayout#onLayout(boolean, int, int,
    *            int, int)}
     * @param l
     *            the meaning of left edge.
     * @param t
     *            the meaning of the top edge.
     * @param r
     *            the meaning of the right edge.
     * @param b
     *            the meaning of the bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // left coordinates.
        final int parentLeft = getPaddingLeft();
        // right coordinates.
        final int parentRight = r - l - getPaddingRight();
        // Available width after filling left and right views.
        final int middleLeft = parentLeft + mLeftWidth + mBarHPadding;
        final int middleRight = parentRight - mRightWidth - mBarHPadding;

        // top coordinates
        final int parentTop = getPaddingTop() + mDividerHeight;
        // bottom coordinates
        final int parentBottom = b - t - getPaddingBottom();

        // Called for its side effect: it refreshes mVisibleItemCount, which now includes the
        // "more" view if one was added. The returned position is not used.
        getMoreItemPosition();
        // give MoreView a width similar to other TabItem.
        int innerVisibleItemCount = (mShowMore ? mItemMaxCount : mVisibleItemCount);
        // Slot width for the children: 500 px between the side views and 5 slots gives 100 px
        // each. The count check avoids a division by zero when no child is visible.
        int itemWidth = innerVisibleItemCount > 0 ? (middleRight - middleLeft) / innerVisibleItemCount : 0;
        // Compute largest width that any menu item could
        // be assigned for touch event detection.
        final int maxItemWidth = innerVisibleItemCount > 0 ? (r - l - 2 * mBarHPadding) / innerVisibleItemCount : 0;

        // Layout all children, from left to right
        int middleOffset = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // mChildrenRectList must hold at least one Rect per child. Each is reset so a GONE
            // child keeps an empty touch area.
            Rect childTouchRect = mChildrenRectList.get(i);
            childTouchRect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                // Children must carry LinearLayout.LayoutParams; any other type throws
                // ClassCastException here.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // Once the slots are used up, itemWidth stays at mScreenWidth for every later
                // child. With 5 slots, the sixth visible child starts at middleLeft + 5 *
                // mScreenWidth.
                if (middleOffset >= innerVisibleItemCount) {
                    // Child exceeds max limit of tool bar, can't display, so give it a huge width
                    // to push it out of sight.
                    itemWidth = mScreenWidth;
                }
                mTmpContainerRect.left = middleLeft + itemWidth * middleOffset + lp.leftMargin;
                mTmpContainerRect.right = middleLeft + itemWidth * (middleOffset + 1) - lp.rightMargin;
                mTmpContainerRect.top = parentTop + lp.topMargin;
                mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;

                // to touch events
                childTouchRect.set(mBarHPadding + maxItemWidth * middleOffset, 0, mBarHPadding + maxItemWidth
                        * (middleOffset + 1), b - t);

                // Centres the measured child inside its slot rectangle. The slot only positions
                // the child and does not resize it.
                Gravity.apply(Gravity.CENTER, childWidth, childHeight, mTmpContainerRect, mTmpChildRect);

                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                middleOffset++;
            }
        }
    }

    /**
     * override.update the pop up menu.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super so the XML children exist before the "more" item is inserted among them
        // and the colours are applied.
        updateMoreItemList();
        updateItemsTextColor();
    }

    /**
     * override it, close pops.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Closes the dialog before detaching so it is not left showing after the bar is gone.
        closePopMenu();
        super.onDetachedFromWindow();
    }

    /**
     * Implement to return true when the pressed state needs to be cleared.
     *
     * @param event
     *            touch event.
     * @return true means needs to be cleared.
     */
    @Override
    protected boolean isMovingOutTouchArea(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // The global rect and the raw coordinates are both in screen space, so they can be
            // compared directly.
            getGlobalVisibleRect(mBorderRect);
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (mBorderRect.contains(x, y)) {
                // Points inside the horizontal padding strips count as leaving the touch area.
                if (x >= mBorderRect.left + mBarHPadding && x <= mBorderRect.right - mBarHPadding) {
                    return false;
                } else {
                    return true;
                }
            }
        // A move outside the bar has no return above and falls through to here, so it also clears
        // the pressed state.
        case MotionEvent.ACTION_CANCEL:
            return true;
        default:
            return false;
        }
    }

    /**
     * real initialize action.
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    private void init(Context context, AttributeSet attrs) {
        // get item touch states.
        mChildOnSelectedChangeListener = new SelectedStateTracker();
        // The same tracker is later set on the "more" view, so taps on it reach showMoreMenu()
        // instead of the selection listener.
        setChildOnSelectedChangeListener(mChildOnSelectedChangeListener);

        // horizontal padding in tool bar.
        mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);

        // initialize mScreenWidth, items are in linear layout, width is not enough to contains all of them, we will
        // give some items a very huge width to hide them.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Read once at construction and used only as the width that pushes overflow children out
        // of view.
        mScreenWidth = dm.widthPixels;
    }

    /**
     * update text color of tool bar item.
     */
    private void updateItemsTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                ((BottomBarItem) child).setTextColor(mItemTextColor);
                ((BottomBarItem) child).setTextDisabledColor(mItemTextDisabledColor);
            }
        }
    }

    /**
     * get item text given a view in tool bar.
     *
     * @param child
     *            a view in tool bar.
     * @return Item text.
     */
    private String getChildText(View child) {
        String text = null;
        if (child instanceof BottomBarItem) {
            CharSequence textSeq = ((BottomBarItem) child).getText();
            if (null != textSeq) {
                text = textSeq.toString();
            }
        }
        return text;
    }

    /**
     * Adds pop up menu item.
     *
     * @param root
     *            A graphic representation of pop up menu.
     */
    private void addList(View root) {
        mMoreItemListView = (ListView) root;
        mMoreItemListView.setFocusable(true);
        mMoreItemListView.setFocusableInTouchMode(true);
        // The adapter holds mMoreItemList itself, so updateMoreItemList() can refill the list and
        // only notify.
        mMoreItemListView.setAdapter(new MoreItemAdapter(mMoreItemList));
        mMoreItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss pop up menu
                closePopMenu();
                // The dialog was just dismissed and dropped, so the next tap on "more" builds a
                // new one.
                Log.v(TAG, "onItemClick:id is " + id);
                if (mOnSelectionChangeListener != null) {
                    // The id comes from getItemId(), which is the bar child's view id. The child
                    // is looked up again, so an item removed since the list was built, or a
                    // disabled one, fires no selection.
                    final View child = findViewById((int) id);
                    if (child != null && child.isEnabled()) {
                        mOnSelectionChangeListener.onSelectionChanged(BottomToolBar.this, child.getId());
                    }
                }
            }
        });
    }

    /**
     * show the MoreMenu fo tool bar.
     */
    private void showMoreMenu() {
        // The dialog is built lazily and is built again after closePopMenu() drops it.
        if (null == mPopDialog) {
            createMoreDialog();
        }
        mPopDialog.show();
    }

    /**
     * create the MoreMenu of tool bar.
     */
    private void createMoreDialog() {
        // Inflated against this bar for its layout params but not attached. The root must be a
        // ListView because addList() casts it.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.bottom_toolbar_menu_popup, this, false);
        ActionDialog.Builder builder = new ActionDialog.Builder(getContext());
        builder.setNegativeButton(R.string.widget_x_title_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closePopMenu();
            }
        });
        mPopDialog = builder.setView(root).create();
        addList(root);
    }

    /**
     * Remove more item from tool bar.
     */
    private void removeMoreView() {
        // remove the original one.
        if (null != mMoreView) {
            // Matches by id, not by reference, and removes only the first match. If no child
            // matches, mMoreView keeps its value.
            for (int index = 0; index < getChildCount(); index++) {
                final View child = getChildAt(index);
                if (null != child && child.getId() == mMoreView.getId()) {
                    removeViewAt(index);
                    mMoreView = null;
                    break;
                }
            }
        }
    }

    /**
     * Prepare the flush mMoreItemList.
     */
    private void updateMoreItemList() {
        // Remove the old "more" view first so getMoreItemPosition() counts only real items and the
        // bar never holds two of them.
        removeMoreView();
        int moreItemsPosition = getMoreItemPosition();
        if (moreItemsPosition > -1) {
            mShowMore = true;
            // The root of this layout must be a BottomBarItem, or the cast below fails.
            mMoreView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_menu_item, this, false);
            ((BottomBarItem) mMoreView).setOnSelectedListener(mChildOnSelectedChangeListener);
            // Inserted at the index of the first overflow item, which moves that item to
            // moreItemsPosition + 1. addViewInLayout does not request a layout pass itself.
            addViewInLayout(mMoreView, moreItemsPosition, mLayoutParams);
            mMoreItemList.clear();
            // Every child after the "more" view that is not GONE goes into the pop up list, in bar
            // order.
            for (int i = moreItemsPosition + 1; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put(TEXT, getChildText(child));
                    // INDEX is the child index after the insert. It stays valid only until
                    // children are added or removed, and getChildIndex() relies on it.
                    listItem.put(INDEX, i);
                    // Stored as Long because getItemId() casts the value back to Long.
                    listItem.put(ITEM_ID, Long.valueOf(child.getId()));
                    mMoreItemList.add(listItem);
                }
            }
            if (null != mMoreItemListView) {
                MoreItemAdapter adapter = (MoreItemAdapter) mMoreItemListView.getAdapter();
                adapter.notifyDataSetInvalidated();
            }
        } else {
            mShowMore = false;
            mMoreItemList.clear();
            // With no overflow the dialog is dismissed and dropped, so a later one is built from
            // the new list.
            if (mPopDialog != null && mPopDialog.isShowing()) {
                mPopDialog.dismiss();
            }
            mPopDialog = null;
        }
    }

    /**
     * Counts the visible items and calculates the position of the more item.
     *
     * @return The child position where the more item goes, or -1 if none is needed.
     */
    private int getMoreItemPosition() {
        // Returns the index of the mItemMaxCount-th visible child, and GONE children are not
        // counted. With mItemMaxCount 5 and children A, B (GONE), C, D, E, F, the fifth visible
        // child is F at index 5. Fewer visible children give -1.
        int moreItemsPosition = -1;
        mVisibleItemCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The count only rises, so this equality holds at most once and the first crossing
                // wins.
                if (++mVisibleItemCount == mItemMaxCount) {
                    moreItemsPosition = i;
                }
            }
        }
        return moreItemsPosition;
    }

    /**
     * Get index corresponds to the menu item.
     *
     * @param moreItemsPosition
     *            A position corresponds to the menu item.
     * @return Index corresponds to the menu item.
     */
    private int getChildIndex(int moreItemsPosition) {
        Map<String, Object> map = mMoreItemList.get(moreItemsPosition);
        // Throws if position is outside the list built by updateMoreItemList().
        return (Integer) map.get(INDEX);
    }

    /**
     * adapter for MoreMenu in tool bar.
     *
     */
    private class MoreItemAdapter extends BaseAdapter {
        /**
         * Store menu data.
         */
        private final ArrayList<Map<String, Object>> mDataList;

        /**
         * Constructor.
         *
         * @param data
         *            stores data.
         */
        public MoreItemAdapter(ArrayList<Map<String, Object>> data) {
            mDataList = data;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null. onItemClick in addList() reads getItemId() instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            Map<String, Object> map = mDataList.get(position);
            // The bar child's view id, stored as Long by updateMoreItemList().
            return (Long) map.get(ITEM_ID);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            if (convertView == null) {
                // Rows are inflated without a parent, and the ViewHolder tag lets a recycled row
                // skip the lookup.
                convertView = View.inflate(getContext(), R.layout.select_dialog_item_center_alignment, null);
                h = new ViewHolder();
                h.mTitle = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            h.mTitle.setText((String) mDataList.get(position).get(TEXT));
            // A row looks disabled when its bar child is disabled.
            h.mTitle.setEnabled(getItemEnableState(position));
            return convertView;
        }

        /*
         * get menu item button state.
         */
        private boolean getItemEnableState(int position) {
            // An index past the last child gives null, and the row is then shown as enabled.
            View childView = getChildAt(getChildIndex(position));
            if (null == childView) {
                return true;
            }
            return childView.isEnabled();
        }

    }

    /**
     * view holder of item.
     *
     */
    private class ViewHolder {
        /**
         * Text view.
         */
        TextView mTitle;
    }

    /**
     * tool bar item selected state change listener.
     */
    private class SelectedStateTracker implements BottomBarItem.OnSelectedListener {
        @Override
        public void onSelected(BottomBarItem childTabItem, boolean isSelected) {
            // Deselection is ignored; only a newly selected item acts.
            if (isSelected) {
                // clear the pressed view.
                childTabItem.setFocused(false);

                // The "more" item is recognised by id. A tap on it opens the dialog and is not
                // reported to mOnSelectionChangeListener.
                if (null != mMoreView && childTabItem.getId() == mMoreView.getId()) {
                    // click on more item, just show the defined dialog.
                    showMoreMenu();
                } else {
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onSelectionChanged(BottomToolBar.this, childTabItem.getId());
                    }
                }
            }
        }
    }
}
