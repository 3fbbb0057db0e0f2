package android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.internal.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the {@link android.widget.BottomBarItem} instances.
 *
 * @see android.widget.BottomBarItem
 * @see android.widget.BottomTabBar.OnSelectionChangeListener
 */
public class BottomTabBar extends LinearLayout {


    public final int INVALID_ID = -1;

    private final int INVALID_INDEX = -1;

    private final String TAG = "BottomTabBar";

    // the id of currently focused(selected) item
    private int mFocusedId = INVALID_ID;

    // the listener on selected changed
    protected OnSelectionChangeListener mOnSelectionChangeListener;

    private BottomBarItem.OnSelectedListener mChildOnSelectedChangeListener;
    private PassThroughHierarchyChangeListener mPassThroughListener;
    /**
     * Set while this bar unfocuses an item itself, so SelectedStateTracker ignores the callbacks
     * that causes and does not start a second selection round.
     */
    private boolean mProtectFromSelectedChange = false;
    private ColorStateList mItemTextColor;
    private int mItemTextDisabledColor;
    private Drawable mDivider;
    private int mBarHeight;
    protected List<Rect> mChildrenRectList = new ArrayList<Rect>();
    private int mTouchedChildIndex = INVALID_INDEX;
    // the rectangle to get the current view position on the screen and define the border
    // area the children
    protected final Rect mBorderRect = new Rect();

    // the height of the divider above bar
    protected int mDividerHeight = 0;
    // the total width of all left children
    protected int mLeftWidth;
    // the total width of all right children
    protected int mRightWidth;
    // the temporarily rectangles to cache
    protected final Rect mTmpContainerRect = new Rect();
    protected final Rect mTmpChildRect = new Rect();
    // horizontal padding around bottom bar view, on which the MotionEvent will be treated to cancel
    // the touch
    private int mHorizontalTouchPadding;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomTabBarStyle);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BottomTabBar, defStyleAttr, defStyleRes);

        // initialize the background color
        setBackgroundColor(a.getColor(0,
                getResources().getColor(R.color.bottom_tabbar_background)));

        // get the drawable of top divider or initial with the default one if it is null
        mDivider = a.getDrawable(2);
        if (mDivider == null) {
            mDivider = getResources().getDrawable(R.drawable.bottom_bar_divider);
        }
        // Here the height always comes from the dimension resource, even when the style supplies a
        // divider. setTopDivider() uses the drawable's intrinsic height instead.
        mDividerHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_divider_height);

        // This can be null when the style sets no text color, and it is passed to the items as is.
        mItemTextColor = a.getColorStateList(1);
        mItemTextDisabledColor = a.getColor(4,
                getResources().getColor(R.color.bottom_tabbar_item_text_disabled));
        mBarHeight = a.getDimensionPixelSize(3,
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));

        // Defaults to 0, so only leaving the visible rect cancels the touch.
        mHorizontalTouchPadding = a.getDimensionPixelSize(5, 0);

        // recycle
        a.recycle();

        // initialize the bottom bar
        init();
    }

    /**
     * Set the hierarchy change listener which the children of BottomTabBar may
     * raise.
     *
     * @param listener The hierarchy change listener.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listens to the raw changes and our internal listener
        // continues to receive events from its children
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    /**
     * Set the {@link android.widget.BottomBarItem} with id as the current selection item.
     *
     * @param id the <code>id</code> of the defined {@link android.widget.BottomBarItem}
     *
     * @see #INVALID_ID
     */
    public void setSelection(int id) {
        // INVALID_ID always passes this check, so clearSelection() notifies the listener even when
        // nothing was selected. Re-selecting the current id does nothing and notifies nobody.
        if (id == INVALID_ID || id != mFocusedId) {
            if (mFocusedId != INVALID_ID) {
                setFocusedStateForView(mFocusedId, false);
            }
            if(id != INVALID_ID){
                setFocusedStateForView(id, true);
            }
            // The listener is called only after the item views already show the new state.
            setFocusedId(id);
        }
    }

    /**
     * Get the selected item id
     *
     * @return the selected item id or {@link #INVALID_ID} if no item is selected
     */
    public int getSelectedItemId() {
        return mFocusedId;
    }

    /**
     * Clear all the selections
     */
    public void clearSelection() {
        setSelection(INVALID_ID);
    }

    /**
     * Set the listener to deal with the selection change
     *
     * @param listener the <code>OnSelectionChangeListener</code> to be set.
     */
    public void setOnSelectoinChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Animations run only when the visibility actually changes. INVISIBLE and GONE both play
        // the push-down animation.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                activateAnimation(true);
            } else {
                activateAnimation(false);
            }
            super.setVisibility(visibility);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof BottomBarItem) {
            final BottomBarItem item = (BottomBarItem) child;
            if (item.isSelected()) {
                // An item added already selected replaces the current selection. mFocusedId
                // changes and the listener fires before super.addView(), so the item is not yet a
                // child at that moment.
                mProtectFromSelectedChange = true;

                if (mFocusedId != INVALID_ID) {
                    setFocusedStateForView(mFocusedId, false);
                }

                mProtectFromSelectedChange = false;
                setFocusedId(item.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * find the {@link android.widget.BottomBarItem} in this bottom bar
     *
     * @param itemId the id of the {@link android.widget.BottomBarItem} to find
     * @return return the {@link android.widget.BottomBarItem} if it is in this bottom bar,
     * or return null
     */
    public BottomBarItem findItemById(final int itemId) {
        // Only direct children are searched, and the first match wins.
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);

            if (child != null && child instanceof BottomBarItem
                    && child.getId() == itemId) {
                return (BottomBarItem) child;
            }
        }

        return null;
    }

    /**
     * remove the {@link BottomBarItem} from the bottom bar.
     *
     * @param itemId the id of the {@link BottomBarItem} to remove
     */
    public void removeItemById(final int itemId) {
        // Only the first matching direct child is removed. The break matters because removing a
        // child shifts later indices.
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);

            if (child != null && child instanceof BottomBarItem
                    && child.getId() == itemId) {
                removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Non-item children are left untouched.
     */
    public void lockTabBar(final boolean lock) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != null && child instanceof BottomBarItem) {
                ((BottomBarItem)child).enableSelect(!lock);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        mLeftWidth = 0;
        mRightWidth = 0;

        int maxWidth = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                // This is the widest single child, not the sum, because children share the width
                // equally in onLayout().
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        // Account for the left and right children too
        maxWidth += mLeftWidth + mRightWidth;

        // Check against our minimum width
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // The height always resolves from mBarHeight, no matter how tall the children are. The
        // child state is shifted so it reports height state bits.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(mBarHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft() + mLeftWidth;
        final int parentRight = r - l - getPaddingRight() - mRightWidth;

        // get the visual children count
        int visualChildCount = 0;
        int currChildVisualIndex = 0; // index in the visual children list

        // width available to the visible children
        int totalWidth = 0;
        int childWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                visualChildCount++;

            }
        }
        totalWidth = parentRight - parentLeft;
        // Layout slots split only the space between the side widths and padding. With 1080 px
        // available and 4 visible children, each slot is 270 px, and margins are taken out of that
        // slot.
        childWidth = visualChildCount > 0 ? totalWidth / visualChildCount : 0;

        // each visible child gets an equal share of the whole bar width as touch area
        final int touchAreaWidth = visualChildCount > 0 ? (r - l) / visualChildCount : 0;

        // Children start below the divider, which is drawn across the top mDividerHeight pixels.
        final int childTop = getPaddingTop() + mDividerHeight;
        final int childBottom = b - t - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // mChildrenRectList holds one touch Rect per child, indexed like getChildAt(). Every
            // entry is reset here, so a GONE child keeps an empty Rect that getTouchedChildIndex()
            // can never match.
            final Rect childTouchRect = mChildrenRectList.get(i);
            childTouchRect.set(0, 0, 0, 0);

            if (child.getVisibility() != GONE) {
                final LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                // horizontal container (child of this) : the allocated display
                // area, by dividing the available width by the visible child count
                //  -> margins (attribute of child of the horizontal container)
                mTmpContainerRect.left = parentLeft + (childWidth * currChildVisualIndex) + lp.leftMargin;
                // rightmost for any item : from left edge, get the next child width share
                mTmpContainerRect.right = parentLeft + (childWidth * (currChildVisualIndex + 1))
                        - lp.rightMargin;

                mTmpContainerRect.top = childTop + lp.topMargin;
                mTmpContainerRect.bottom = childBottom - lp.bottomMargin;

                // define the touched area for this view
                childTouchRect.set(touchAreaWidth * currChildVisualIndex,
                        0,
                        touchAreaWidth * (currChildVisualIndex + 1),
                        b - t);

                // center the child in its container
                Gravity.apply(Gravity.CENTER, width, height, mTmpContainerRect, mTmpChildRect);

                child.layout(mTmpChildRect.left, mTmpChildRect.top,
                        mTmpChildRect.right, mTmpChildRect.bottom);

                currChildVisualIndex++;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawDivider(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        updateItemsTextColor();

        // Items selected during inflation only set mFocusedId. This applies the focused state to
        // the view, guarded so the tracker ignores it, then notifies the listener again with the
        // same id.
        if (mFocusedId != INVALID_ID) {
            mProtectFromSelectedChange = true;
            setFocusedStateForView(mFocusedId, true);
            mProtectFromSelectedChange = false;
            setFocusedId(mFocusedId);
        }
    }

    // route the touch to the item whose touch area contains it; moving out
    // of the bar cancels the last item touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Leaving the touch area consumes the event and never passes it to super. ACTION_CANCEL
        // and ACTION_OUTSIDE always count as leaving.
        if (isMovingOutTouchArea(event)) {
            cancelLastItemTouch();
            return true;
        } else {
            final int touchedChildIndex = getTouchedChildIndex(event.getX(), event.getY());

            // computes the view from index with touch behavior dispatch
            View child = null;
            if (touchedChildIndex != INVALID_INDEX) {
                child = getChildAt(touchedChildIndex);
            }

            if (child != null && child instanceof BottomBarItem) {
                // When the finger slides onto another item, the previous item's touch is
                // cancelled, so at most one item holds a touch.
                if (touchedChildIndex != mTouchedChildIndex) {
                    cancelLastItemTouch();
                }
                ((BottomBarItem) child).handleTouchEvent(child, event, mChildrenRectList.get(touchedChildIndex));

                // for cancel
                mTouchedChildIndex = touchedChildIndex;

                return true;
            }

            // Touches that land in no item's Rect, or on a non-item child, get normal LinearLayout
            // dispatch.
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Set the drawable as the divider to the top of BottomTabBar.
     *
     * @param divider the drawable as the divider to the top of BottomTabBar.
     */
    public void setTopDivider(Drawable divider) {
        mDivider = divider;

        if (divider != null) {
            mDividerHeight = divider.getIntrinsicHeight();
        }else{
            mDividerHeight = 0;
        }
    }

    /**
     * set the on selected listener to children view
     *
     * @param listener the listener to set
     */
    protected void setChildOnSelectedChangeListener(BottomBarItem.OnSelectedListener listener) {
        mChildOnSelectedChangeListener = listener;
    }

    protected boolean isMovingOutTouchArea(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getGlobalVisibleRect(mBorderRect);
                // if moving out of the touch area (top or horizontal (left or right))
                // then cancel the touch
                final int rawX = (int)event.getRawX();
                // Raw coordinates and the global visible rect are both in screen space. The
                // padding narrows the horizontal band: with a rect from 0 to 1080 and padding 24,
                // x below 24 or above 1056 cancels.
                if (!mBorderRect.contains((int)event.getRawX(), (int)event.getRawY())
                        || rawX < mBorderRect.left + mHorizontalTouchPadding
                        || rawX > mBorderRect.right - mHorizontalTouchPadding) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                return true;
            default:
                break;
        }
        return false;
    }

    private void init() {
        setOrientation(HORIZONTAL);

        mPassThroughListener = new PassThroughHierarchyChangeListener();
        mChildOnSelectedChangeListener = new SelectedStateTracker();
        // This calls super so the internal listener is installed, not stored in the pass-through
        // field the override writes to.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    private void setFocusedId(int id) {
        mFocusedId = id;
        if(mOnSelectionChangeListener != null){
            mOnSelectionChangeListener.onSelectionChanged(this, mFocusedId);
        }
    }

    private void setFocusedStateForView(int viewId, boolean focused) {
        final View focusedView = findViewById(viewId);
        if (focusedView != null && focusedView instanceof BottomBarItem) {
            ((BottomBarItem) focusedView).setFocused(focused);
        }
    }

    private void drawDivider(Canvas canvas) {
        if (mDivider != null) {
            mDivider.setBounds(0, 0, this.getWidth(), mDividerHeight);
            mDivider.draw(canvas);
        }
    }

    private void updateItemsTextColor() {
        for(int i = 0; i < getChildCount(); i++){
            final View child = getChildAt(i);
            if(child instanceof BottomBarItem){
                ((BottomBarItem)child).setTextColor(mItemTextColor);
                ((BottomBarItem)child).setTextDisabledColor(mItemTextDisabledColor);
            }
        }
    }

    // get the index of view at position (x, y)
    // <code>INVALID_INDEX</code> if not found
    private int getTouchedChildIndex(float x, float y) {
        int retIndex = INVALID_INDEX;
        for (int i = 0; i < mChildrenRectList.size(); i++) {
            // The first Rect that contains the point wins.
            if (mChildrenRectList.get(i).contains((int) x, (int) y)) {
                retIndex = i;
                break;
            }
        }
        return retIndex;
    }

    // cancel the last touch of child view in order to avoid the bad effect of launch
    // touched slot like swipe
    private void cancelLastItemTouch() {
        // The stored index can outlast a child removal. getChildAt() returns null for an
        // out-of-range index, which the null check covers.
        if (mTouchedChildIndex != INVALID_INDEX) {
            View v = getChildAt(mTouchedChildIndex);
            if (v != null && v instanceof BottomBarItem) {
                ((BottomBarItem)v).cancelTouch();
            }
        }
    }

    private void activateAnimation(final boolean showUp) {
        clearAnimation();
        Animation animation = null;
        if (showUp) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
        }

        // The loaded animation's own duration is replaced by the platform medium animation time.
        final int animationTime = getContext().getResources().getInteger(
                android.R.integer.config_mediumAnimTime);

        animation.setDuration(animationTime);
        startAnimation(animation);
    }

    /**
     * Called when a selection has occured.
     */
    public interface OnSelectionChangeListener {

        /**
         * Called the BottomTabBar selection is changed. An event is sent with
         * the id of current selection.
         *
         * @param bottomBar The BottomTabBar view that created the event.
         * @param selId The view select id to be selected, or {@link #INVALID_ID}
         * to clear the selection
         *
         * @see #INVALID_ID
         */
        public void onSelectionChanged(BottomTabBar bottomBar, int selId);
    }

    // state change listener of child view
    private class SelectedStateTracker implements BottomBarItem.OnSelectedListener {

        @Override
        public void onSelected(BottomBarItem child, boolean isChecked) {

            // This is the other side of that guard: callbacks caused by the bar's own focus
            // changes are dropped.
            if (mProtectFromSelectedChange) {
                return;
            }

            mProtectFromSelectedChange = true;
            if (mFocusedId != INVALID_ID) {
                setFocusedStateForView(mFocusedId, false);
            }
            mProtectFromSelectedChange = false;

            int id = child.getId();
            // An uncheck event still unfocuses the current item but leaves mFocusedId unchanged,
            // and the listener is not called.
            if (isChecked) {
                setFocusedId(id);
            }

        }
    }

    /**
     * Pass through hierarchy change listener, dispatches child view
     * events to listener bottom bar.
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {

                int id = child.getId();

                // Selection works by id, so an item without one gets a generated id before the
                // listener is attached.
                if (id == View.NO_ID) {
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((BottomBarItem) child).setOnSelectedListener(mChildOnSelectedChangeListener);

                // An item that already has focus when it is added becomes the selection.
                if (child.isFocused()) {
                    setFocusedId(id);
                }
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }

            // A Rect is added for every child, not only BottomBarItem, so list indices stay
            // aligned with child indices.
            mChildrenRectList.add(new Rect());
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {
                ((BottomBarItem) child).setOnSelectedListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }

            // Removing the last entry instead of the removed child's entry is enough, because
            // onLayout() rewrites every Rect. Only the list size has to match getChildCount().
            if (mChildrenRectList.size() > 0) {
                mChildrenRectList.remove(mChildrenRectList.size() - 1);
            }
        }
    }
}
