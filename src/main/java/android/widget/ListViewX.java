package android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Log;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.internal.res.R;

import java.util.ArrayList;

/**
 * Registers itself as the click, slide and press listener of every row it creates and as the
 * scroll and edge listener of its superclass, so most behaviour arrives through callbacks on this
 * one object.
 */
public class ListViewX extends ListViewEx implements
		View.OnClickListener, SlideView.OnSlideListener,
		SlideView.OnViewPressedListener, AbsListView.OnScrollListener, ListViewEx.OnEdgeReachListener {
	// tag of the view inside an item that stays fixed while the item slides
	public static final int FIX_ITEM_FLAG = 0x11000001;

	/**
	 * Mode values are bit flags combined with OR; zero sets no flag, so none of the slide, edit,
	 * right-space or split tests in the mode helpers pass.
	 */
	public static final int LIST_MODE_NORMAL = 0x00000000;

	/**
	 * When set, handleSlidingEvent hands touches to the row's SlideView so the row can slide out;
	 * the row only takes them outside edit mode, while the list is idle and not being pulled.
	 */
	public static final int LIST_MODE_LEFT_SLIDE_SHOW_ITEM = 0x00000001;

	/**
	 * Gates the whole edit-mode API: startEditMode, the color and button setters, the
	 * checked-count getters and the long-press countdown all test this bit.
	 */
	public static final int LIST_MODE_LONG_PRESS_EDIT_MODE = 0x00000010;

	/**
	 * When set, setListItemMode and init give the shared SlideViewParams a left space width read
	 * from resources; when clear the width is 0.
	 */
	public static final int LIST_MODE_RIGHT_SLIDE = 0x00001000;

	/**
	 * Turns off entering edit mode by long press only; startEditMode still works with this bit
	 * set.
	 */
	public static final int LIST_MODE_RESERVE_LONG_PRESS = 0x00010000;

	/**
	 * When set, XAdapter wraps rows in SlideViewEx, pulling the child tagged FIX_ITEM_FLAG out of
	 * the slidable content, and getSlideView unwraps through SlideViewEx.
	 */
	public static final int LIST_MODE_SPLIT_SLIDE_VIEW = 0x00100000;

	/**
	 * Header states reported to OnSlideLoadingStateListener; updateHeaderViewState only calls back
	 * when the state actually changes.
	 */
	public static final int STATE_HEADER_VIEW_HIDE = 0;

	public static final int STATE_HEADER_VIEW_SLIDING = 1;

	public static final int STATE_HEADER_VIEW_SHOW = 2;

	private static final String TAG = "ListViewX";

	// the long press message
	private static final int MESSAGE_LONG_PRESS = 0X01;

	// the long press action time out
	private static long LONG_PRESS_TIMEOUT;

	// this intent is used to receive the statusbar click event
	private final static String STATUSBAR_CLICKED = "com.android.systemui.statusbar.click.event";

	// default slide valid factor
	private static final int DEFAULT_SLIDING_VALID_FACTOR = 30;

	// slide view's checked box width
	private int CHECK_SLIDING_REGION_RIGHT;

	// ***************************************************
	// item animation params
	private int ITEM_BASE_ANIM_DURATION = 300;

	/**
	 * Added once per following row to the duration of the add and remove animations and of the
	 * bounce-back; initAnimParams replaces these field defaults with resource values.
	 */
	private int ITEM_ANIM_OFFSET_TIME = 50;

	/**
	 * Duration of the first row in the batch-remove and edit-enter animations; each later row adds
	 * ITEM_BATCH_REMOVE_OFFSET_DURATION.
	 */
	private int ITEM_BATCH_REMOVE_BASE_DURATION = 250;

	/**
	 * Extra duration per checked row; the push-in step is posted after base plus this times the
	 * number of rows removed.
	 */
	private int ITEM_BATCH_REMOVE_OFFSET_DURATION = 30;

	/**
	 * Clamp for mPullDistance in canPull, so a pull is held within plus or minus this value; also
	 * the divisor that scales the bounce distance.
	 */
	private int ITEM_PULL_MAX_DISTANCE = 150;

	/**
	 * Duration of the return-to-rest animation; the fling overshoot runs for half of it, and
	 * mBounceEvent is posted after it.
	 */
	private int HEADER_BACK_ANIM_DURATION = 300;

	/**
	 * Time for all rows to rush away together at the start of the bounce.
	 */
	private int BOUNCE_ANIM_RUSH_DURATION = 50;

	/**
	 * Base time for rows to settle back after the rush; each later row adds ITEM_ANIM_OFFSET_TIME.
	 */
	private int BOUNCE_ANIM_BACK_DURATION = 200;

	/**
	 * Bounce height reached when the released pull equals ITEM_PULL_MAX_DISTANCE; smaller pulls
	 * scale it down in proportion.
	 */
	private int BOUNCE_ANIM_DISTANCE = 30;

	// ***************************************************
	// ListViewX member variable start
	// list item's mode
	private int mListItemMode;

	// content context
	private Context mContext;

	// item slide view params
	private SlideView.SlideViewParams mSlideParams = null;

	// adapter to handle the data
	private ListAdapter mAdapter;

	// item's position
	private int mFocusedPosition = -1, mCurrentPosition = -1;

	// item's slide view
	private SlideView mFocusedItemView, mSlidingView;

	// if true, the next touch event will be dropped forcefully.
	private boolean mDropNextTouchEvent;

	// below this velocity, sliding selection scrolls the list
	private static final int FLING_VELOCITY = 500;

	// slide events can't be too fast, define a valid velocity range
	private static final int MIN_VALID_VELOCITY = 20;

	/**
	 * Direction codes for isSlidingDirectionChanged; SLIDING_INIT means no valid direction has
	 * been seen yet in the current drag-check.
	 */
	private static final int SLIDING_INIT = 0;

	private static final int SLIDING_DOWN = 1;

	private static final int SLIDING_UP = 2;

	// track finger fling move velocity
	private VelocityTracker mVelocityTracker;

	// in edit mode
	private boolean mInEditMode = false;

	// top edit bar
	private ListViewXEditBar mEditBar;

	// after slide the delete button, lock the scroll operation
	private boolean mLockScrollVertical = false;

	// item on click listener
	private OnSlideOutItemClickListener mItemClickerListener = null;

	// item on slide listener
	private OnSlideListener mItemSlideListener = null;

	// long press handler
	private LongPressHandler mHandler = new LongPressHandler();

	// is there is a long press event
	private boolean mLongPressStarted = false;

	// item's is checked flag
	private boolean[] mCheckedItems;

	// first check item state
	private boolean mEditModeFirstCheckItemState = false;

	// first check position
	private int mEditModeFirstCheckItem = -1;

	// last check position
	private int mEditModeLastCheckItem = -1;

	// customized edit bar layout id
	private int mEditBarLayoutId;

	// signal used to indicate if to interrupt ListView's click event in edit
	// mode
	private static boolean mLockClickEventInEditMode = false;

	// edit mode state change listener
	private OnEditModeStateListener mEditModeListener = null;

	// current scrolling state
	private int mScrollingState;

	// customized text color in edit mode
	private ColorStateList mCustomizedLeftTextColorsInEditMode;

	/**
	 * Counterpart of the left color; both are kept even when the edit bar does not exist yet.
	 */
	private ColorStateList mCustomizedRightTextColorsInEditMode;

	// last sliding direction when selecting, down - 1, up - 2
	private int mLastSlidingDirection;

	// we need both this listener and super class's OnScrollListener
	private AbsListView.OnScrollListener mOnScrollListener;

	// long click flag
	private boolean mLongClickable;

	// slide loading header view
	private LinearLayout mHeaderView;

	/**
	 * mHeaderViewHeight is the measured height of the loading header; mLastY is the pointer's
	 * previous y, used to turn each move into a per-move delta.
	 */
	private int mHeaderViewHeight, mLastY = 0;

	/**
	 * Start point and pointer id of the pull; mPointerId is -1 when no pointer is tracked, and is
	 * reset to -1 on up and cancel.
	 */
	private int mPullStartX, mPullStartY, mPointerId = -1;

	/**
	 * When false, moves no longer stretch the rows and reaching an edge plays no overshoot.
	 */
	private boolean mPullAnimEnabled = true;

	// hide divider
	private boolean mHideDivider = false;

	// indicate data refresh
	private boolean mIsRefreshable = false;

	/**
	 * True while the last item is visible, mirroring mIsRefreshable for the top edge.
	 */
	private boolean mIsUpRefreshable = false;

	/**
	 * Current header state, checked by the long-press handler, which only enters edit mode while
	 * it is HIDE.
	 */
	private int mHeaderViewState = STATE_HEADER_VIEW_HIDE;

	// header view flip state change listener
	private OnSlideLoadingStateListener mSlideLoadingStateListener = null;

	// click on status bar broad cast
	private StatusBarClickReceiver mStatusbarClickReceiver = null;

	// enter edit mode once the view is attached
	private boolean mPendingEditMode;

	/**
	 * Peak of the overshoot that onEdgeReached plays when a fling hits an edge, signed by the edge
	 * direction.
	 */
	private final static int ITEM_SCALE_MAX_DISTANCE = 150;

	/**
	 * Duration of the stretch half of the edge overshoot.
	 */
	private final static int SCALE_ANIM_DURATION = 150;

	/**
	 * Duration of the decelerating return half of the edge overshoot.
	 */
	private final static int SCALE_BACK_ANIM_DURATION = 300;

	/**
	 * While the absolute pull exceeds this, canIntercept is true, which stops rows from sliding
	 * and a long press from entering edit mode.
	 */
	private final static int MIN_PULL_ANIMATION_HEIGHT = 9;

	/**
	 * Built once, on the first onEdgeReached, and reused; only its two animators' values change
	 * per call.
	 */
	private AnimatorSet mScaleAnimsSet;

	/**
	 * Stretch and return halves of the edge overshoot, played in that order.
	 */
	private ObjectAnimator mScaleItemHeightAnim1, mScaleItemHeightAnim2;

	public ListViewX(Context context) {
		this(context, null);
	}

	/**
	 * Uses the listviewXStyle theme attribute as the default style.
	 */
	public ListViewX(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.listviewXStyle);
	}

	public ListViewX(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	/**
	 * Full constructor that the others chain into.
	 */
	public ListViewX(Context context, AttributeSet attrs, int defStyle,
	                 int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		// init ListViewX params
		init(context, attrs, defStyle, defStyleRes);

		// init listview animation params
		initAnimParams();

		// Goes through super because the public setOnScrollListener override only stores the
		// caller's listener; this object stays the superclass listener and forwards to that one.
		super.setOnScrollListener(this);

		// Lets onEdgeReached play the overshoot when a fling reaches the top or bottom.
		setOnEdgeReachListener(this);
	}

	/**
	 * Every adapter is wrapped in an XAdapter, so getAdapter no longer returns the caller's
	 * object; use getWrappedAdapter for that. A null adapter is still wrapped, and the wrapper
	 * then reports an empty list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = new XAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	/**
	 * Get the adapter that was passed to setAdapter.
	 *
	 * @return
	 */
	public ListAdapter getWrappedAdapter() {
		// Returns null before any setAdapter call, otherwise unwraps the XAdapter.
		if (mAdapter == null) {
			return mAdapter;
		}
		if (mAdapter instanceof XAdapter) {
			return ((XAdapter) mAdapter).getOriginAdapter();
		}
		return mAdapter;
	}

	/**
	 * The same params object is passed to every SlideView that createSlideView builds, so the text
	 * is read from there.
	 */
	public void setSlideModeText(CharSequence text) {
		mSlideParams.setText(text);
	}

	/**
	 * Used to register an callback interface that will be called when the Item
	 * is clicked in "Slide Out" state. You can use this method to handle the
	 * "delete" or "other app widget" button click event.
	 *
	 * @param l The callback that will run
	 */
	public void setOnSlideOutItemClickListener(OnSlideOutItemClickListener l) {
		mItemClickerListener = l;
	}

	/**
	 * Used to register an callback interface that will be called when the Item
	 * has slid.
	 *
	 * @param l The callback that will run
	 */
	public void setOnSlideListener(OnSlideListener l) {
		mItemSlideListener = l;
	}

	/**
	 * Used to register an callback interface that will be called when the Item
	 * enter or exit "Editor" Mode.
	 *
	 * @param l The callback that will run
	 */
	public void setOnEditModeStateListener(OnEditModeStateListener l) {
		mEditModeListener = l;
	}

	/**
	 * Used to register an callback interface that will be called when the
	 * loading state changed
	 *
	 * @param l The callback that will run
	 */
	public void setOnSlideLoadingStateListener(OnSlideLoadingStateListener l) {
		mSlideLoadingStateListener = l;
	}

	/**
	 * Enter Edit Mode immediately, used with LIST_MODE_LONG_PRESS_EDIT_MODE
	 */
	public void startEditMode() {
		// Does nothing unless the edit flag is set and edit mode is not already on.
		if (isEditMode() && !mInEditMode) {
			// clear last selected item position, this is very important - if
			// user clicked on an item,
			// we enter EditMode on that item immediately.
			mFocusedPosition = -1;
			// When the list is not visible the edit screen is deferred: onAttachedToWindow checks
			// mPendingEditMode and shows it then.
			if (isShown()) {
				showEditScreen();
			} else {
				// if it's not shown, show it later when it's attached.
				mPendingEditMode = true;
			}
		}
	}

	/**
	 * Exit Edit Mode immediately, used with LIST_MODE_LONG_PRESS_EDIT_MODE
	 */
	public void stopEditMode() {
		// closeEditScreen checks mInEditMode itself, so this is a no-op when edit mode is not
		// showing.
		if (isEditMode()) {
			closeEditScreen();
		}
	}

	/**
	 * Change left text color in edit mode
	 *
	 * @param colors
	 */
	public void setLeftTextColorInEditMode(ColorStateList colors) {
		// The color is stored only when the edit flag is set; it stays readable through
		// getCustomizedLeftTextColor even before the edit bar exists.
		if (isEditMode()) {
			mCustomizedLeftTextColorsInEditMode = colors;
			if (mEditBar != null) {
				mEditBar.setLeftTextColor(mCustomizedLeftTextColorsInEditMode);
			}
		}
	}

	/**
	 * Change right text color in edit mode
	 *
	 * @param colors
	 */
	public void setRightTextColorInEditMode(ColorStateList colors) {
		if (isEditMode()) {
			mCustomizedRightTextColorsInEditMode = colors;
			if (mEditBar != null) {
				mEditBar.setRightTextColor(mCustomizedRightTextColorsInEditMode);
			}
		}
	}

	/**
	 * Enable or disable the left button in edit mode
	 *
	 * @param enable
	 */
	public void setLeftButtonEnabledInEditMode(boolean enable) {
		// Has no effect before the first showEditScreen, because the edit bar is created there.
		if (isEditMode() && mEditBar != null) {
			mEditBar.setLeftButtonEnabled(enable);
		}
	}

	/**
	 * Enable or disable the right button in edit mode
	 *
	 * @param enable
	 */
	public void setRightButtonEnabledInEditMode(boolean enable) {
		if (isEditMode() && mEditBar != null) {
			mEditBar.setRightButtonEnabled(enable);
		}
	}

	/**
	 * Get total checked items number
	 *
	 * @return
	 */
	public int getCheckedItemCount() {
		// Zero when the edit flag is clear or before the check array has been created by the first
		// edit session.
		int count = 0;
		if (isEditMode() && mCheckedItems != null) {
			count = getCheckItemCount();
		}
		return count;
	}

	/**
	 * Get checked items
	 *
	 * @return
	 */
	public SparseBooleanArray getCheckedItemPositions() {
		// Returns null rather than an empty array when nothing is checked. Keys are data positions
		// with headers not counted, matching the indexing of mCheckedItems, whose length
		// initCheckStatus and resetCheckStatus set to the same data-row count.
		SparseBooleanArray array = null;
		int checkCount = getCheckedItemCount();
		if (checkCount > 0) {
			array = new SparseBooleanArray(checkCount);
			for (int i = 0; i < (getCount() - getHeaderViewsCount() - getFooterViewsCount()); i++) {
				if (mCheckedItems[i]) {
					array.put(i, true);
				}
			}
		}
		return array;
	}

	/**
	 * Set list mode, e.g -
	 * LIST_MODE_NORMAL/LIST_MODE_LONG_PRESS_EDIT_MODE ...
	 *
	 * @param mode
	 */
	public void setListItemMode(int mode) {
		// Returns early on an unchanged mode, so the left space width is only recomputed on a real
		// change: setting the right-slide bit loads the width from resources, and clearing it sets
		// the width to 0.
		if (mode == mListItemMode) return;
		mListItemMode = mode;

		if (mSlideParams != null) {
			int spaceWidth = 0;
			if (isSlideRightMode()) {
				spaceWidth = mContext.getResources().getDimensionPixelSize(R.dimen.listview_x_left_space_width);
			}
			mSlideParams.setLeftSpaceWidth(spaceWidth);
		}
	}

	public int getListItemMode() {
		return mListItemMode;
	}

	//enable pull down /Up makeup animation
	public void setPullAnimEnabled(boolean enable) {
		mPullAnimEnabled = enable;
	}

	/**
	 * Goes to the wrapper, which forwards to the caller's adapter with the position unchanged; a
	 * negative position or no adapter gives null.
	 */
	public Object getItemAtPosition(int position) {
		return (mAdapter == null || position < 0 ? null : mAdapter
				.getItem(position));
	}

	/**
	 * Same rule as getItemAtPosition, returning INVALID_ROW_ID instead of null.
	 */
	public long getItemIdAtPosition(int position) {
		return (mAdapter == null || position < 0 ? INVALID_ROW_ID : mAdapter
				.getItemId(position));
	}

	/**
	 * Keeps the drawable so createSlideView and updateDivider can hand it to each row; init sets
	 * mDividerHeight to 0 and the rows draw the divider instead.
	 */
	public void setDivider(Drawable divider) {
		super.setDivider(divider);
		mDivider = divider;
	}

	/**
	 * The flag is read by updateDivider when rows are bound, so a layout pass is requested to
	 * rebind the visible rows.
	 */
	public void hideDivider(boolean isHide) {
		mHideDivider = isHide;
		requestLayout();
		invalidate();
	}

	/**
	 * Only split-mode rows (SlideViewEx) are asked; a result of 1 turns long click off and 2
	 * restores the value captured in onAttachedToWindow, and any other result changes nothing.
	 * While a row is open the result is ignored, so the long-click setting from onSlide stands.
	 */
	private void checkForFixedView(MotionEvent event, View child) {
		if (isSplitSlideView() && child != null && child instanceof SlideViewEx) {
			int ret = ((SlideViewEx) child).checkForFixedView(event);
			if (mSlidingView != null) return;
			if (ret == 1) {
				setLongClickable(false);
			} else if (ret == 2) {
				setLongClickable(mLongClickable);
			}
		}
	}

	/**
	 * Finds the row under the finger and records it as the focused row on every event. Returns
	 * true only when the event was given to a row's SlideView, which stops dispatchTouchEvent from
	 * passing it on.
	 */
	private boolean handleSlidingEvent(MotionEvent e) {
		int action;
		int x, y;
		int position;

		x = (int) e.getX();
		y = (int) e.getY();

		// pointToPosition gives an adapter position that counts headers; getListViewPosition below
		// subtracts them to get the data index.
		position = pointToPosition(x, y);
		View selectedView = null;
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			// A touch on a header, footer or empty space closes any open row and clears the focus,
			// so later handlers see no focused row.
			if (mSlidingView != null) {
				mSlidingView.shrink(true);
			}
			mFocusedItemView = null;
			mFocusedPosition = -1;
			return false;
		}

		int listPosition = getListViewPosition(position);

		// The child index is the adapter position minus the first visible position.
		selectedView = getChildAt(position - getFirstVisiblePosition());
		mFocusedPosition = listPosition;
		mFocusedItemView = getSlideView(selectedView);

		mCurrentPosition = listPosition;
		// Rows only take the touch outside edit mode, with left slide enabled, while no pull is in
		// progress, while the window has focus and while the list is not scrolling.
		if (!mInEditMode && isSlideLeftMode() && !canIntercept()
				&& hasWindowFocus() && mScrollingState == SCROLL_STATE_IDLE) {
			checkForFixedView(e, selectedView);

			if (mSlidingView != null) {
				action = e.getAction();
				// After a row is left open on ACTION_UP, the next ACTION_DOWN is spent closing it;
				// if that down lands on the open row itself, its buttons first get a chance to
				// handle the click at the raw touch point.
				if (mDropNextTouchEvent && action == MotionEvent.ACTION_DOWN) {
					// a item is unfolding or folding currently, the next touch
					// event
					// should be dropped forcefully.
					if (mSlidingView == mFocusedItemView) {
						mSlidingView.handleSlideOutItemClick((int) e.getRawX(),
								(int) e.getRawY());
					}
					mSlidingView.shrink(true);
				} else {
					mSlidingView.onRequireTouchEvent(e);
				}

				// An up that leaves the row fully open arms mDropNextTouchEvent for the next down;
				// any other up disarms it.
				if (action == MotionEvent.ACTION_UP) {
					if (mSlidingView != null
							&& mSlidingView.getSlidingStatus() == OnSlideListener.SLIDE_STATUS_ON) {
						mDropNextTouchEvent = true;
					} else {
						mDropNextTouchEvent = false;
					}
				}
			} else {
				// With no row open, the focused row decides whether it takes the event.
				return mFocusedItemView.onRequireTouchEvent(e);
			}
			return true;
		}

		return false;
	}

	/**
	 * Order matters: row sliding first, then pull, long press and drag-check handling, then normal
	 * list handling.
	 */
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (handleSlidingEvent(e)) {
			if (e.getAction() == MotionEvent.ACTION_UP
					|| e.getAction() == MotionEvent.ACTION_CANCEL) {
				// Returns the list's touch mode to rest at the end of a gesture the row consumed,
				// since the superclass never saw that up or cancel.
				mTouchMode = TOUCH_MODE_REST;
			}
			return true;
		} else if (handleOnTouchEvent(e)) {
			return true;
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Always feeds the velocity tracker and updates pull and edit state. Returns true, consuming
	 * the event, only while mLockScrollVertical is set, when a move has no tracked pointer, or
	 * when an up ends a drag-check.
	 */
	private boolean handleOnTouchEvent(MotionEvent ev) {
		int pointerIndex, pointerId;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		acquireVelocityTrackerAndAddMovement(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPullStartX = x;
				mPullStartY = y;
				mLastY = y;
				mPointerId = ev.getPointerId(0);

				if (isEditMode()) {
					if (mInEditMode) {
						// if clicked in check box, start editing mode sliding
						// selection
						if (mFocusedItemView != null && x < mFocusedItemView.getCheckedRegion() + CHECK_SLIDING_REGION_RIGHT)
							startEditModeSlidingCheck(mFocusedPosition, mFocusedItemView.isViewChecked());
					} else {
						// mCurrentPosition was set by handleSlidingEvent earlier in the same
						// dispatch; the handler later compares it with the position stored in the
						// message.
						if (shouldStartEditModeForLongPress()) {
							startCountForLongPress(mCurrentPosition);
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (isEditMode()) {
					// Lifting the finger before LONG_PRESS_TIMEOUT removes the pending message, so
					// edit mode is not entered.
					stopCountForLongPress();

					if (mInEditMode) {
						// if in editing mode sliding selection, stop the
						// selection
						// and return
						if (mEditModeFirstCheckItem != -1) {
							// Returning here keeps the superclass from seeing this up; the click
							// the drag started with is also blocked by mLockClickEventInEditMode.
							stopEditModeSlidingCheck();

							return true;
						}
					}
				}
				if (!mInEditMode && !mLockScrollVertical) {
					// Must run before releaseVelocityTracker and before mPointerId is cleared,
					// because startFinishAnimate reads the tracker's velocity for that pointer.
					startFinishAnimate();
				}
				releaseVelocityTracker();
				mLastY = 0;
				mPointerId = -1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			// A new finger becomes the tracked pointer and resets the pull origin, so the next
			// move delta is measured from that finger instead of jumping.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				pointerIndex = ev.getActionIndex();
				pointerId = ev.getPointerId(pointerIndex);
				mPointerId = pointerId;
				mLastY = (int) ev.getY(pointerIndex);
				mPullStartX = (int) ev.getX(pointerIndex);
				mPullStartY = (int) ev.getY(pointerIndex);
				break;
			case MotionEvent.ACTION_MOVE:
				// mPointerId is -1 after an up or cancel, so findPointerIndex fails and the move
				// is consumed without changing the pull.
				pointerIndex = ev.findPointerIndex(mPointerId);
				if (pointerIndex == -1) {
					return true;
				}
				x = (int) ev.getX(pointerIndex);
				y = (int) ev.getY(pointerIndex);
				// Per-move delta: if the last y was 300 and this one is 312, 12 is passed on to
				// scaleHeight.
				int pullDistance = y - mLastY;
				mLastY = y;
				if (mPullAnimEnabled && !mInEditMode && !mLockScrollVertical) {
					int offsetY = y - mPullStartY;
					int offsetX = x - mPullStartX;
					// Only moves that are mostly vertical from the start point stretch the rows,
					// so sideways row slides do not.
					if (Math.abs(offsetY) > Math.abs(offsetX)) {
						scaleHeight(pullDistance, true);
					}
				}

				if (mInEditMode && mEditModeFirstCheckItem != -1)
					editModeSlidingCheck();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// If the tracked finger lifts, tracking moves to the other of the first two
				// pointers, and the pull origin and mLastY restart from that pointer so the next
				// delta does not jump.
				pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == mPointerId) {
					int newIndex = (pointerIndex == 0) ? 1 : 0;
					mPointerId = ev.getPointerId(newIndex);
					mPullStartX = (int) ev.getX(newIndex);
					mPullStartY = (int) ev.getY(newIndex);
					mLastY = mPullStartY;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopCountForLongPress();
				releaseVelocityTracker();
				mPointerId = -1;
				break;
			default:
				break;
		}

		// While a row is open or a drag-check runs, every event is consumed here, so the list
		// cannot scroll.
		if (mLockScrollVertical) {
			return true;
		}
		return false;
	}

	/*
	 * convert the adapter position to a list position before handling the
	 * click
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		position = getListViewPosition(position);

		if (!mInEditMode) {
			Log.d(TAG, "performItemClick");
			// if we're sliding, don't fold it
			if (mSlidingView != null)
				return false;
			// if slide view is fixed, we don't perform the performItemClick.
			if (getSlideView(view) != null && getSlideView(view).isViewFixed())
				return false;

			return super.performItemClick(view, position, id);
		}

		// we use this ugly way to interrupt this click event in edit mode
		if (mLockClickEventInEditMode)
			mLockClickEventInEditMode = false;
		else
			setSlideViewChecked(position);

		return false;
	}

	/**
	 * Called by a row's slide-out buttons; the position reported is the focused data position.
	 */
	public void onClick(View v) {
		if (mItemClickerListener != null) {
			View view = v;

			// While a row is open, the open row's content view, and that view's id, are reported
			// instead of the clicked button.
			if (mSlidingView != null)
				view = mSlidingView.getContentView();

			// handle the case that click "App Widget" button
			mItemClickerListener.onSlideOutItemClick(view, mFocusedPosition,
					view.getId());
		}
	}

	/**
	 * Ignored in edit mode. Remembers the sliding row, and locks vertical scrolling from the start
	 * of a slide until the row closes again.
	 */
	public void onSlide(View view, int status) {
		if (!mInEditMode) {
			Log.d(TAG, "onSlide:status is " + status);
			mSlidingView = (SlideView) view;

			switch (status) {
				case OnSlideListener.SLIDE_STATUS_ON:
					mLockScrollVertical = true;
					break;
				case OnSlideListener.SLIDE_STATUS_START_SCROLL:
					mLockScrollVertical = true;

					// start sliding, stop count for long press
					stopCountForLongPress();
					// Long click is off while a row slides, and the OFF status restores the value
					// captured at attach time.
					setLongClickable(false);
					break;
				case OnSlideListener.SLIDE_STATUS_OFF:
					setLongClickable(mLongClickable);
					mLockScrollVertical = false;
					mSlidingView = null;
					break;
			}

			// Clears the pressed state on both the list and the row so a slide does not leave the
			// row highlighted.
			setPressed(false);
			view.setPressed(false);
			if (mItemSlideListener != null) {
				mItemSlideListener.onSlide(((SlideView) view).getContentView(),
						mFocusedPosition, status);
			}
		}
	}

	@Override
	public void onPressed(View slideView, boolean isSlideDown) {
		if (mCurrentPosition != -1) {
			int itemPrevious = mCurrentPosition - 1 + getHeaderViewsCount();
			if (itemPrevious >= getHeaderViewsCount()) {
				View child = getChildAt(itemPrevious - getFirstVisiblePosition());
				SlideView item = getSlideView(child);
				if (item != null) {
					item.setDividerState(isSlideDown);
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		registerStatusbarClickBroadCast();

		mLongClickable = isLongClickable();

		// Shows the edit screen that startEditMode deferred while the list was not shown.
		if (mPendingEditMode) {
			mPendingEditMode = false;
			showEditScreen();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Leaves edit mode before detaching, so the edit-mode listener still gets onExitEditMode.
		closeEditScreen();

		if (mStatusbarClickReceiver != null) {
			mContext.unregisterReceiver(mStatusbarClickReceiver);
			mStatusbarClickReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Any open row is closed and forgotten when window focus changes, so no row stays open or
		// locked.
		if (mSlidingView != null) {
			mSlidingView.shrink(false);
			mSlidingView = null;
		}

		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * While in edit mode, Back leaves edit mode and is consumed; the key-up still goes the normal
	 * way.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mInEditMode && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeEditScreen();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * OnScrollListener Impl
	 */

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the caller's listener; the superclass slot keeps this object, which forwards
		// both callbacks.
		mOnScrollListener = l;
		invokeOnItemScrollListener();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so that row sliding and the long-press entry into edit mode only happen while the
		// list is idle.
		mScrollingState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// Flags are recomputed on every scroll callback from the first and last visible positions.
		if (firstVisibleItem == 0) {
			mIsRefreshable = true;
		} else {
			mIsRefreshable = false;
		}
		if (this.getLastVisiblePosition() + 1 >= totalItemCount) {
			mIsUpRefreshable = true;
		} else {
			mIsUpRefreshable = false;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onEdgeReached(AbsListView view, int direction) {
		// Plays a stretch-and-return overshoot when a fling reaches an edge. A negative direction
		// gives a negative peak, so with the default peak the pull runs 0 to -150 and back to 0,
		// the stretch over 150 ms and the return over 300 ms.
		if (mPullAnimEnabled && !mInEditMode && !mLockScrollVertical) {
			if (mScaleAnimsSet == null) {
				mScaleItemHeightAnim1 = ObjectAnimator.ofInt(this,
						HEADER_HEIGHT, 0, ITEM_SCALE_MAX_DISTANCE);
				mScaleItemHeightAnim1.setDuration(SCALE_ANIM_DURATION);
				mScaleItemHeightAnim2 = ObjectAnimator.ofInt(this,
						HEADER_HEIGHT, ITEM_SCALE_MAX_DISTANCE, 0);
				mScaleItemHeightAnim2.setDuration(SCALE_BACK_ANIM_DURATION);
				mScaleItemHeightAnim2.setInterpolator(new DecelerateInterpolator());
				mScaleAnimsSet = new AnimatorSet();
				mScaleAnimsSet.play(mScaleItemHeightAnim1)
						.before(mScaleItemHeightAnim2);
				mScaleAnimsSet.addListener(mListener);
			}
			int height = 0;
			if (direction < 0) {
				height = -ITEM_SCALE_MAX_DISTANCE;
			} else {
				height = ITEM_SCALE_MAX_DISTANCE;
			}
			mScaleItemHeightAnim1.setIntValues(0, height);
			mScaleItemHeightAnim2.setIntValues(height, 0);
			// mFlinging keeps scaleHeight from resetting the pulling mode midway and keeps
			// startFinishAnimate from starting another animation; mListener clears it when the set
			// ends.
			mFlinging = true;
			// HEADER_HEIGHT turns each animated value into a change from mLastPosition, so it has
			// to start at 0 with the animation.
			mLastPosition = 0;
			setPullingMode(direction);
			mScaleAnimsSet.start();
		}
	}

	/** Wraps every item of the source adapter in a SlideView */
	private class XAdapter implements ListAdapter {
		private ListAdapter mAdapter = null;

		public XAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		public int getCount() {
			if (mAdapter == null)
				return 0;
			return mAdapter.getCount();
		}

		public Object getItem(int index) {
			if (mAdapter == null)
				return null;
			return mAdapter.getItem(index);
		}

		public long getItemId(int index) {
			if (mAdapter == null)
				return 0;
			return mAdapter.getItemId(index);
		}

		public int getItemViewType(int index) {
			if (mAdapter == null)
				return 0;
			return mAdapter.getItemViewType(index);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mAdapter == null)
				return null;
			if (isSplitSlideView()) {
				return getWrappedSlideView(position, convertView, parent);
			} else {
				return getSlideView(position, convertView, parent);
			}
		}

		public int getViewTypeCount() {
			if (mAdapter == null)
				return 1;
			return mAdapter.getViewTypeCount();
		}

		public boolean hasStableIds() {
			if (mAdapter == null)
				return false;
			return mAdapter.hasStableIds();
		}

		public boolean isEmpty() {
			if (mAdapter == null)
				return true;
			return mAdapter.isEmpty();
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			if (mAdapter != null)
				mAdapter.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(
				DataSetObserver observer) {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(observer);
		}

		public boolean areAllItemsEnabled() {
			if (mAdapter == null)
				return false;
			return mAdapter.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			if (mAdapter == null)
				return false;
			return mAdapter.isEnabled(position);
		}

		/**
		 * Used by getWrappedAdapter to hand the caller's own adapter back.
		 */
		public ListAdapter getOriginAdapter() {
			return mAdapter;
		}

		/**
		 * Every new row gets this list as its click, slide and press listener and its own position
		 * recorded; the divider is decided by updateDivider right after.
		 */
		private SlideView createSlideView(View content, int position) {
			SlideView slideView = new SlideView(mContext, null, mSlideParams);

			slideView.setContentView(content);
			slideView.setOnSlideOutItemClickListener(ListViewX.this);
			slideView.setOnSlideListener(ListViewX.this);
			slideView.setOnViewPressedistener(ListViewX.this);
			slideView.setViewPosition(position);
			slideView.setDivider(mDivider);
			updateDivider(position, slideView);

			return slideView;
		}

		/**
		 * A recycled row is reused: its old content view is passed back to the caller's adapter as
		 * convertView, and the result replaces the content. The cast relies on every view this
		 * adapter returns being a SlideView while the split flag is clear.
		 */
		private View getSlideView(int position, View convertView,
		                          ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;

			if (slideView == null) {
				View v = mAdapter.getView(position, slideView, parent);

				slideView = createSlideView(v, position);
			} else {
				View v = slideView.getContentView();
				if (v != null) {
					slideView.setContentView(mAdapter
							.getView(position, v, parent));
				}
				updateDivider(position, slideView);
			}

			// Runs on every bind, so recycled rows pick up the current edit-mode check box and
			// check state. The position here indexes the wrapped adapter, the same indexing as
			// mCheckedItems.
			if (isEditMode()) {
				slideView.showCheckItem(mInEditMode);
				updateViewCheckState(slideView, position);
			}
			return slideView;
		}

		/**
		 * The SlideViewEx keeps the source view, and the child tagged FIX_ITEM_FLAG is detached
		 * from the content and placed in the wrapper, so it stays still while the rest slides. On
		 * reuse, the content is rebound through the caller's adapter and a fresh SlideView built
		 * around it is handed to the wrapper.
		 */
		private View getWrappedSlideView(int position, View convertView,
		                                 ViewGroup parent) {
			SlideViewEx slideViewEx = (SlideViewEx) convertView;
			SlideView slideView = null;

			if (slideViewEx == null) {
				View v = mAdapter.getView(position, convertView, parent);
				slideViewEx = new SlideViewEx(mContext);
				slideViewEx.setSourceView(v);
				// findViewWithTag compares tags with equals, so the fixed child's tag must be an
				// Integer with the FIX_ITEM_FLAG value; removing it requires the content to be a
				// ViewGroup.
				View fixedview = v.findViewWithTag(FIX_ITEM_FLAG);
				if (fixedview != null) {
					((ViewGroup) v).removeView(fixedview);
					slideViewEx.addFixedView(fixedview);
				}

				slideView = createSlideView(v, position);
				slideViewEx.addSlideView(slideView);
			} else {
				View v = slideViewEx.getSourceView();
				if (v != null) {
					View content = mAdapter.getView(position, v, parent);
					View fixedview = content.findViewWithTag(FIX_ITEM_FLAG);
					if (fixedview != null) {
						((ViewGroup) content).removeView(fixedview);
						slideViewEx.addFixedView(fixedview);
					}
					slideView = createSlideView(content, position);
					slideViewEx.addSlideView(slideView);
				}
			}

			if (isEditMode()) {
				slideView.showCheckItem(mInEditMode);
				updateViewCheckState(slideView, position);
			}
			return slideViewEx;
		}

		/**
		 * getCount and isEnabled here are the adapter's own methods. A row draws no divider when
		 * dividers are hidden, when it is the last row and footer dividers are off, when it is
		 * disabled, or when the next row is disabled. With five items and item 3 disabled, rows 2
		 * and 3 have none.
		 */
		private void updateDivider(int position, SlideView slideView) {
			if (mHideDivider) {
				slideView.setDivider(null);
			} else {
				int count = getCount();
				if ((count > 0 && position == (count - 1)
						&& !areFooterDividersEnabled())
						|| !isEnabled(position)
						|| (position + 1 < count && !isEnabled(position + 1))) {
					slideView.setDivider(null);
				} else {
					slideView.setDivider(mDivider);
				}
			}
		}
	}

	/**
	 * The listener gets the check array before exitEditMode replaces it with an all-false one, so
	 * it can read the final selection.
	 */
	void closeEditScreen() {
		if (mInEditMode) {
			setLongClickable(mLongClickable);
			if (mEditModeListener != null) {
				mEditModeListener.onExitEditMode(this, mCheckedItems);
			}
			mEditBar.close();
			exitEditMode();
		}
	}

	/**
	 * check or uncheck all items
	 *
	 * @param checked
	 */
	void selectAllListItem(boolean checked) {
		int count = getCount();
		initCheckStatus(checked);

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (getSlideView(view) != null) {
				getSlideView(view).setViewChecked(checked);
			}
		}

		mEditBar.updateTitle(getCheckItemCount());

		if (mEditModeListener != null) {
			mEditModeListener.onMultiItemCheckedChanged(this, mCheckedItems);
		}
	}

	/**
	 * Null when no listener is set.
	 */
	String getEditModeCustomizedTitle(int selectItemCount) {
		return mEditModeListener != null ? mEditModeListener
				.getCustomizedTitle(this, selectItemCount) : null;
	}

	ColorStateList getCustomizedLeftTextColor() {
		return mCustomizedLeftTextColorsInEditMode;
	}

	ColorStateList getCustomizedRightTextColor() {
		return mCustomizedRightTextColorsInEditMode;
	}

	/**
	 * Sets the defaults and reads the styleable attributes by index. The default mode combines
	 * long-press edit, left slide and right slide.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle,
	                  int defStyleRes) {
		mContext = context;
		mSlideParams = new SlideView.SlideViewParams(context);
		// default item mode
		mListItemMode = (LIST_MODE_LONG_PRESS_EDIT_MODE
				| LIST_MODE_LEFT_SLIDE_SHOW_ITEM | LIST_MODE_RIGHT_SLIDE);

		// The list itself keeps no divider height; each SlideView draws the divider instead.
		mDividerHeight = 0;

		int spaceWidth = 0;
		if (isSlideRightMode()) {
			spaceWidth = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.listview_x_left_space_width
					);
		}
		mSlideParams.setLeftSpaceWidth(spaceWidth);
		// The list's current selector is captured for the rows before the list's own selector is
		// replaced with a transparent one, so highlighting is drawn per row.
		mSlideParams.setSelector(getSelector());

		// for slider ListView,selector must be set null
		setSelector(android.R.color.transparent);

		// get long press timeout
		LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

		setHeaderDividersEnabled(false);
		setFocusableInTouchMode(true);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ListViewX, defStyle, defStyleRes);
		// attribute index 2: edit bar layout
		mEditBarLayoutId = typedArray.getResourceId(
				2,
				R.layout.listview_x_edit_bar
		);

		// default 0, touchable width when the item is in checked status
		CHECK_SLIDING_REGION_RIGHT = typedArray.getDimensionPixelSize(
				4, 0);

		// slide view valid factor to valid the touch event, EX: down <----> up
		// factor
		int validFactor = typedArray
				.getInteger(3,
						DEFAULT_SLIDING_VALID_FACTOR);
		mSlideParams.setSlidingValidFactor(validFactor);

		// attribute index 0: item mode
		setListItemMode(typedArray.getInteger(
				0, mListItemMode));
		typedArray.recycle();
	}

	/**
	 * Overwrites the field defaults with resource values; it runs from the constructor once
	 * mContext is set.
	 */
	private void initAnimParams() {
		Resources res = mContext.getResources();
		ITEM_PULL_MAX_DISTANCE = res
				.getDimensionPixelSize(R.dimen.listview_x_pull_max_distance);
		ITEM_BASE_ANIM_DURATION = res
				.getInteger(R.integer.config_list_item_anim_base_time);
		ITEM_ANIM_OFFSET_TIME = res
				.getInteger(R.integer.config_list_item_anim_offset_time);
		ITEM_BATCH_REMOVE_BASE_DURATION = res
				.getInteger(R.integer.config_list_batch_remove_base_time);
		ITEM_BATCH_REMOVE_OFFSET_DURATION = res
				.getInteger(R.integer.config_list_batch_remove_offset_time);
		HEADER_BACK_ANIM_DURATION = res
				.getInteger(R.integer.config_list_header_anim_time);

		BOUNCE_ANIM_RUSH_DURATION = res
				.getInteger(R.integer.config_list_bounce_top_rush_time);

		BOUNCE_ANIM_BACK_DURATION = res
				.getInteger(R.integer.config_list_bounce_top_back_time);
		BOUNCE_ANIM_DISTANCE = res
				.getDimensionPixelSize(R.dimen.listview_x_bounce_top_distance);
	}

	private boolean isSlideLeftMode() {
		return (mListItemMode & LIST_MODE_LEFT_SLIDE_SHOW_ITEM) != 0;
	}

	private boolean isEditMode() {
		return (mListItemMode & LIST_MODE_LONG_PRESS_EDIT_MODE) != 0;
	}

	private boolean isSlideLoadingMode() {
		return false;
	}

	private boolean isSlideRightMode() {
		return (mListItemMode & LIST_MODE_RIGHT_SLIDE) != 0;
	}

	/**
	 * True when the reserve bit is clear.
	 */
	private boolean shouldStartEditModeForLongPress() {
		return (mListItemMode & LIST_MODE_RESERVE_LONG_PRESS) == 0;
	}

	private boolean isSplitSlideView() {
		return (mListItemMode & LIST_MODE_SPLIT_SLIDE_VIEW) != 0;
	}

	/**
	 * Unwraps a child to its SlideView according to the split flag; headers, footers, null and
	 * mismatched types give null.
	 */
	private SlideView getSlideView(View wrapped) {
		if (wrapped == null) return null;

		if (isSplitSlideView()) {
			if (wrapped instanceof SlideViewEx) {
				return ((SlideViewEx) wrapped).getSlideView();
			}
		} else {
			if (wrapped instanceof SlideView) {
				return ((SlideView) wrapped);
			}
		}

		return null;
	}

	/**
	 * The message carries the position that was pressed, and the handler acts only if that
	 * position is still mCurrentPosition; mLongPressStarted keeps a second message from being
	 * queued.
	 */
	private void startCountForLongPress(int position) {
		if (!mLongPressStarted) {
			mLongPressStarted = true;

			Message msg = mHandler.obtainMessage(MESSAGE_LONG_PRESS);
			msg.arg1 = position;
			mHandler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
		}
	}

	private void stopCountForLongPress() {
		mLongPressStarted = false;
		if (mHandler.hasMessages(MESSAGE_LONG_PRESS)) {
			mHandler.removeMessages(MESSAGE_LONG_PRESS);
		}
	}

	/**
	 * EDIT MODE START
	 */

	/**
	 * pop up edit screen, show top edit bar
	 */
	private void showEditScreen() {
		// Order matters: a fresh array is built, the pressed row is pre-checked, the listener may
		// edit the array, and invalidateViews then rebinds rows so getView shows the check boxes
		// in that state.
		mInEditMode = true;
		setLongClickable(false);

		if (mSlidingView != null)
			mSlidingView.shrink(false);

		initCheckStatus(false);

		// startEditMode clears mFocusedPosition first, so entering through the API pre-checks
		// nothing.
		if (mFocusedPosition != -1)
			mCheckedItems[mFocusedPosition] = true;

		if (mEditModeListener != null)
			mEditModeListener.onPrepareEditMode(this, mCheckedItems);

		invalidateViews();

		// The edit bar is created once, on the first entry, and reused after that.
		if (mEditBar == null) {
			mEditBar = new ListViewXEditBar(this, mEditBarLayoutId);
		}

		// if there is customized title in arg view, set it's text.
		if (mEditModeListener != null) {
			mEditModeListener.prepareCustomizedTitle(this, mEditBar.getView());
		}

		mEditBar.updateTitle(getCheckItemCount());
		mEditBar.show();

		startEditModeEnterAnimation();
	}

	/**
	 * leave edit mode and clear the check state of every item.
	 */
	private void exitEditMode() {
		// Flags edit mode off first, so the rebind from invalidateViews hides the check boxes.
		mInEditMode = false;
		int count = getCount();
		initCheckStatus(false);

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (getSlideView(view) != null) {
				getSlideView(view).setViewChecked(false);
			}
		}

		invalidateViews();
	}

	/**
	 * Counts by scanning the whole array, so it needs the array to exist.
	 */
	private int getCheckItemCount() {
		int count = 0;
		for (int i = 0; i < mCheckedItems.length; i++) {
			if (mCheckedItems[i])
				count++;
		}
		return count;
	}

	/**
	 * Only acts in edit mode and for positions inside the data-row range, so header or stale
	 * positions are ignored.
	 */
	private void updateViewCheckState(SlideView view, int position) {
		if (mInEditMode && view != null && position >= 0
				&& position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			view.setViewChecked(mCheckedItems[position]);
		}
	}

	/**
	 * check or unchecked each item during edit mode
	 */
	private void updateCheckStatus(SlideView view, int position, boolean isCheck) {
		mCheckedItems[position] = isCheck;
		if (view != null) {
			updateViewCheckState(view, position);
		}

		// update title
		mEditBar.updateTitle(getCheckItemCount());

		if (mEditModeListener != null) {
			mEditModeListener.onItemCheckedChanged(this, position, view.getId(),
					mCheckedItems[position]);
		}
	}

	/**
	 * Maps the data position to a child index: with one header and first visible position 0,
	 * position 3 is child 4. Rows that are not visible are not toggled.
	 */
	private void setSlideViewChecked(int position) {
		View child = getChildAt(position + getHeaderViewsCount()
				- getFirstVisiblePosition());
		SlideView view = getSlideView(child);
		if (view != null) {
			updateViewCheckState(mFocusedItemView, position);
			updateCheckStatus(view, position, !mCheckedItems[position]);
		}
	}

	/*
	 * init every item with the given check status
	 */
	private void initCheckStatus(boolean isChecked) {
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		mCheckedItems = new boolean[count];

		for (int i = 0; i < count; i++) {
			mCheckedItems[i] = isChecked;
		}
	}

	/*
	 * this func is called after dataset changed, reset internal data to
	 * reflect this change.
	 */
	private void resetCheckStatus() {
		if (mCheckedItems == null)
			return;

		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();

		boolean[] oldCheckedItems = mCheckedItems;
		mCheckedItems = new boolean[count];

		for (int i = 0; i < count && i < oldCheckedItems.length; i++) {
			mCheckedItems[i] = oldCheckedItems[i];
		}
	}

	/**
	 * The target state is the opposite of the first row's state, so a drag that starts on a
	 * checked row unchecks. The drag locks scrolling and the next click.
	 */
	private void startEditModeSlidingCheck(int position, boolean checked) {
		mEditModeFirstCheckItemState = !checked;
		mEditModeFirstCheckItem = position;
		mLockScrollVertical = true;
		mLockClickEventInEditMode = true;
		mLastSlidingDirection = 0;
	}

	/**
	 * Fills the visible rows from the lower to the higher of the first and last touched rows with
	 * the target state, the higher one excluded: first 2 and last 6 sets 2 through 5, which covers
	 * rows a fast drag skipped.
	 */
	private void stopEditModeSlidingCheck() {
		if (mPositionScroller != null) {
			mPositionScroller.stop();
		}

		// set item status
		if (mEditModeLastCheckItem != -1) {
			int min = mEditModeFirstCheckItem;
			int max = mEditModeLastCheckItem;

			if (mEditModeLastCheckItem < mEditModeFirstCheckItem) {
				min = mEditModeLastCheckItem;
				max = mEditModeFirstCheckItem;
			}

			for (int i = min; i < max; i++) {

				View v = getChildAt(i + getHeaderViewsCount()
						- getFirstVisiblePosition());
				SlideView listItemView = getSlideView(v);
				if (listItemView != null
						&& listItemView.isViewChecked() != mEditModeFirstCheckItemState) {
					updateCheckStatus(listItemView, i,
							mEditModeFirstCheckItemState);
				}
			}
		}

		mEditModeFirstCheckItemState = false;
		mEditModeFirstCheckItem = -1;
		mEditModeLastCheckItem = -1;
		mLockScrollVertical = false;
		mLastSlidingDirection = 0;
	}

	/**
	 * Velocity is in pixels per second, from computeCurrentVelocity(1000); readings with absolute
	 * value up to 20 are ignored. The first valid reading only sets the direction; a later
	 * opposite reading, such as 300 then -150, reports a change.
	 */
	private boolean isSlidingDirectionChanged(float velocity) {
		boolean isChanged = false;
		// invalid sliding, ignore
		if (Math.abs(velocity) > MIN_VALID_VELOCITY) {
			int currentSlidingDirection = velocity > 0 ? SLIDING_DOWN
					: SLIDING_UP;

			if (mLastSlidingDirection == SLIDING_INIT) {
				mLastSlidingDirection = currentSlidingDirection;
			} else {
				if (mLastSlidingDirection != currentSlidingDirection) {
					isChanged = true;
					mLastSlidingDirection = currentSlidingDirection;
				}
			}
		}

		return isChanged;
	}

	/**
	 * On each move during a drag-check, the row under the finger, found by handleSlidingEvent
	 * earlier in the same dispatch, is set to the target state and becomes the last touched row.
	 */
	private void editModeSlidingCheck() {
		if (mEditModeFirstCheckItem != -1) {
			// update check status
			if (mFocusedItemView != null
					&& mFocusedItemView.isViewChecked() != mEditModeFirstCheckItemState) {
				mFocusedItemView.setViewChecked(mEditModeFirstCheckItemState);
				updateCheckStatus(mFocusedItemView, mFocusedPosition,
						mEditModeFirstCheckItemState);
				mEditModeLastCheckItem = mFocusedPosition;
			}

			// if velocity direction is changed, set state
			mVelocityTracker.computeCurrentVelocity(1000);
			if (isSlidingDirectionChanged(mVelocityTracker.getYVelocity())) {
				// Reversing direction flips the target state, so dragging back over rows undoes
				// them.
				mEditModeFirstCheckItemState = !mEditModeFirstCheckItemState;
			}

			// Only a slow drag auto-scrolls: on the top visible row it scrolls to the row above;
			// near the bottom, with no headers, when last visible is 20 and focus is 19, 20 minus
			// 19 is under 2, so it scrolls to 21.
			if (Math.abs(mVelocityTracker.getYVelocity()) < FLING_VELOCITY) {
				// scroll up and down when the slide focuse is in the first or
				// the last line
				final int firstVisiblePos = getHeaderViewsCount() + 1;
				if (mFocusedPosition == getFirstVisiblePosition()
						- getHeaderViewsCount()) {
					smoothScrollToPosition(mFocusedPosition - 1, getHeaderViewsCount());
				} else if (getLastVisiblePosition() - mFocusedPosition < firstVisiblePos + 1) {
					smoothScrollToPosition(
							mFocusedPosition + (firstVisiblePos + 1),
							getCount());
				}
			}
		}
	}

	/**
	 * EDIT MODE END
	 */

	/**
	 * Message handler for long press.
	 */
	private class LongPressHandler extends Handler {
		/**
		 * Enters edit mode only if, at timeout, the header is hidden, no row is open or
		 * drag-locked, no pull is in progress, the finger is still on the same row, the list is
		 * idle and the row is not fixed.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_LONG_PRESS:
					// take different actions based on different modes.
					if (mHeaderViewState == STATE_HEADER_VIEW_HIDE
							&& !mLockScrollVertical
							&& !canIntercept()
							&& msg.arg1 == mCurrentPosition
							&& mScrollingState == SCROLL_STATE_IDLE
							&& mFocusedItemView != null
							&& !mFocusedItemView.isViewFixed()) {
						// enter edit mode.
						showEditScreen();

						// so that we won't respond to ListView click event in
						// this case.
						mLockClickEventInEditMode = true;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 
	 * This listener can be used to handle the item in "Slide Out" state. Such
	 * as "delete" or other app widget button click event.
	 * 
	 * 
	 */
	public interface OnSlideOutItemClickListener {

		/**
		 * on App Widget area Click callback
		 * 
		 * @param itemView
		 * @param position
		 * @param buttonTagId
		 */
		public void onSlideOutItemClick(View itemView, int position,
				long buttonTagId);
	}

	/**
	 * listener used to monitor the ListViewX's child slide view's sliding event
	 * 
	 * 
	 */
	public interface OnSlideListener {
		/**
		 * Row is fully closed; onSlide then unlocks scrolling and forgets the sliding row.
		 */
		static final int SLIDE_STATUS_OFF = 0x00000000;

		// start sliding
		static final int SLIDE_STATUS_START_SCROLL = 0x00000001;

		// slide out
		static final int SLIDE_STATUS_ON = 0x00000002;

		/**
		 * @param itemView
		 * @param position
		 * @param status
		 */
		void onSlide(View itemView, int position, int status);
	}

	/**
	 * Listener called when the Item enter or exit "Edit" Mode.
	 * 
	 * 
	 */
	public interface OnEditModeStateListener {

		/**
		 * called when enter Edit Mode, can modify items' check status here.
		 * 
		 * @param listView
		 * @param checkedItems
		 *            , we can change this var to affect the items' checked
		 *            status.
		 */
		void onPrepareEditMode(ListView listView,
				boolean[] checkedItems);

		/**
		 * called when exit Edit Mode.
		 * 
		 * @param listView
		 * @param checkedItems
		 */
		void onExitEditMode(ListView listView, boolean[] checkedItems);

		/**
		 * called when a SINGLE item is clicked in Edit Mode. you can modify
		 * checkedState to affect the text.
		 * 
		 * @param listView
		 * @param position
		 * @param itemId
		 * @param checked
		 */
		void onItemCheckedChanged(ListView listView, int position,
		                          long itemId, boolean checked);

		/**
		 * called when ALL/NONE buttons are clicked in Edit Mode, do additional
		 * process.
		 * 
		 * @param listView
		 * @param checkedItems
		 */
		void onMultiItemCheckedChanged(ListView listView,
		                               boolean[] checkedItems);

		/**
		 * when a item is checked or unchecked, this function is called to get
		 * the current selected item count.
		 * 
		 * @param listView
		 * @param selectItem
		 *            - user checked item count.
		 * @return null - use default title "xx item has beein selected" - if
		 *         return a string, use this instead of the default title.
		 */
		String getCustomizedTitle(ListView listView, int selectItem);

		/**
		 * when edit mode start, this function is called to get the top edit
		 * bar's view. so that app can change the title or other elements
		 * 
		 * @param listView
		 * @param topBarView
		 *            - top edit bar's app-widget view, you can use findViewById
		 *            to find customized title, and set its text
		 */
		void prepareCustomizedTitle(ListView listView, View topBarView);
	}

	/**
	 * Scrolls straight to the top when the status bar click broadcast arrives.
	 */
	private class StatusBarClickReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			setSelection(0);
		}
	}

	/**
	 * Registered at most once per attachment; onDetachedFromWindow unregisters it and clears the
	 * field.
	 */
	private void registerStatusbarClickBroadCast() {
		if (mStatusbarClickReceiver == null) {
			IntentFilter filter = new IntentFilter(STATUSBAR_CLICKED);
			mStatusbarClickReceiver = new StatusBarClickReceiver();
			mContext.registerReceiver(mStatusbarClickReceiver, filter);
		}
	}

	/**
	 * A data change drops the scroll lock and resizes the check array to the new data-row count.
	 */
	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mLockScrollVertical = false;
		resetCheckStatus();
	}

	/**
	 * Subtracts headers: with two headers, position 5 is data position 3.
	 */
	private int getListViewPosition(int wrapPosition) {
		return wrapPosition - getHeaderViewsCount();
	}

	// compute the header view's height impl
	private void initHeaderView(Context context, AttributeSet attrs,
	                            int defStyle, int defStyleRes) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ListViewX, defStyle, defStyleRes);
		// attribute index 1: loading header layout
		int headerViewLayoutId = typedArray.getResourceId(
				1,
				R.layout.listview_x_loading
		);

		mHeaderView = (LinearLayout) LayoutInflater.from(context)
				.inflate(headerViewLayoutId, this, false);
		typedArray.recycle();
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		hideHeaderView();
		mHeaderView.invalidate();
		addHeaderView(mHeaderView, null, false);
		setSelectionAfterHeaderView();// refresh header view
	}

	// invoke to comput the head view's measured width and height
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void updateHeaderView(int offsetY) {
		int sum = mHeaderView.getBottom() + offsetY;
		int padding;
		int newState;
		if (sum < getTop()) {
			padding = -1 * mHeaderViewHeight;
			newState = STATE_HEADER_VIEW_HIDE;
		}
		if (sum >= getTop() + mHeaderViewHeight) {
			padding = 0;
			newState = STATE_HEADER_VIEW_SHOW;
		} else {
			newState = STATE_HEADER_VIEW_SLIDING;
			padding = mHeaderView.getPaddingTop() + offsetY;
		}
		mHeaderView.setPadding(0, padding, 0, 0);
		updateHeaderViewState(newState);
	}

	/**
	 * A negative top padding equal to the measured height moves the header fully out of view.
	 */
	private void hideHeaderView() {
		mHeaderView.setPadding(0, -1 * mHeaderViewHeight, 0, 0);
		updateHeaderViewState(STATE_HEADER_VIEW_HIDE);
	}

	/**
	 * Notifies only when the state actually changes.
	 */
	private void updateHeaderViewState(int newState) {
		if (mHeaderViewState != newState) {
			mHeaderViewState = newState;
			if (mSlideLoadingStateListener != null) {
				mSlideLoadingStateListener.onSlideLoadingState(this,
						mHeaderViewState);
			}
		}
	}

	/**
	 * 
	 * This listener can be used to monitor the loading header view state
	 * change event.
	 * 
	 * 
	 */
	public interface OnSlideLoadingStateListener {
		void onSlideLoadingState(View listView, int state);
	}

	/**
	 * Runs only when the position lies inside the visible range. Each child from that row to the
	 * last one slides up from one own height below; with the field defaults the first takes 350 ms
	 * and the second 400 ms.
	 */
	public void startRemoveAnimation(int position) {
		if (position >= getLastVisiblePosition()
				|| position < getFirstVisiblePosition()) {
			return;
		}

		ArrayList<Animation> animList = new ArrayList<Animation>();
		int animOffset = 0;
		int startPosition = position + getHeaderViewsCount()
				- getFirstVisiblePosition();
		int endPosition = getChildCount();

		// All animations are built first and then started in a second loop, so they begin
		// together.
		for (int i = startPosition; i < endPosition; i++) {
			animOffset++;
			TranslateAnimation anim = new TranslateAnimation(0, 0, getChildAt(
					i).getHeight(), 0);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(ITEM_BASE_ANIM_DURATION + ITEM_ANIM_OFFSET_TIME
					* animOffset);
			animList.add(anim);
		}

		for (int i = startPosition; i < endPosition; i++) {
			getChildAt(i).startAnimation(animList.get(i - startPosition));
		}

	}

	/**
	 * Same staggering as the remove animation, but each child slides down from one own height
	 * above its place.
	 */
	public void startAddAnimation(int position) {
		if (position >= getLastVisiblePosition()
				|| position < getFirstVisiblePosition()) {
			return;
		}
		int animOffset = 0;
		ArrayList<Animation> animList = new ArrayList<Animation>();
		int startPosition = position + getHeaderViewsCount()
				- getFirstVisiblePosition();
		int endPosition = getChildCount();

		for (int i = startPosition; i < endPosition; i++) {
			animOffset++;

			TranslateAnimation anim = new TranslateAnimation(0, 0, -getChildAt(
					i).getHeight(), 0);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(ITEM_BASE_ANIM_DURATION + ITEM_ANIM_OFFSET_TIME
					* animOffset);
			animList.add(anim);
		}
		for (int i = startPosition; i < endPosition; i++) {
			getChildAt(i).startAnimation(animList.get(i - startPosition));
		}
	}

	/*
	 * when enter edit mode, in every item make the checkbox to appear in slide
	 * way.
	 */
	private void startEditModeEnterAnimation() {
		int animOffset = 0;
		int animCount = 0;
		int startPosition = 0;
		int endPosition = getChildCount();
		AnimatorSet anim = new AnimatorSet();
		ArrayList<Animator> animList = new ArrayList<Animator>();

		for (int i = startPosition; i < endPosition; i++) {
			ObjectAnimator moveEnd = ObjectAnimator.ofFloat(getChildAt(i),
					View.TRANSLATION_X, -getChildAt(i).getWidth() / 3, 0);
			moveEnd.setDuration(ITEM_BATCH_REMOVE_BASE_DURATION
					+ ITEM_BATCH_REMOVE_OFFSET_DURATION * animOffset);
			anim.playTogether(moveEnd);
			anim.setInterpolator(new DecelerateInterpolator());

			animList.add(anim);
			animOffset++;
			animCount++;
		}

		for (int i = startPosition; i < animCount; i++) {
			Animator animItem = animList.get(i);
			animItem.start();
		}
	}

	/*
	 * for selected item slide out
	 */
	public void startBatchRemoveAnimation() {
		int animOffset = 0;
		int animCount = 0;
		// startPosition skips header children; start turns a child index into a data index, as i +
		// start.
		int startPosition = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition());
		int endPosition = getChildCount() - getFooterViewsCount();
		AnimatorSet anim = new AnimatorSet();
		int start = getFirstVisiblePosition() - getHeaderViewsCount();
		ArrayList<Animator> animList = new ArrayList<Animator>();

		for (int i = startPosition; i < endPosition; i++) {
			if (!mCheckedItems[i + start]) {
				continue;
			}
			ObjectAnimator moveEnd = ObjectAnimator.ofFloat(getChildAt(i),
					View.TRANSLATION_X, 0, getChildAt(i).getWidth());
			moveEnd.setDuration(ITEM_BATCH_REMOVE_BASE_DURATION
					+ ITEM_BATCH_REMOVE_OFFSET_DURATION * animOffset);
			anim.playTogether(moveEnd);

			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(getChildAt(i),
					View.ALPHA, 1f, 0f);
			animAlpha.setDuration(ITEM_BATCH_REMOVE_BASE_DURATION);
			anim.playTogether(animAlpha);

			anim.setInterpolator(new AccelerateInterpolator());

			animList.add(anim);
			animOffset++;
			animCount++;
		}

		// With no checked rows visible, nothing is animated and no push-in is posted.
		if (animCount == 0) {
			return;
		}
		for (int i = 0; i < animCount; i++) {
			Animator animItem = animList.get(i);
			animItem.start();
		}

		mHandler.postDelayed(mBatchPushEvent, ITEM_BATCH_REMOVE_BASE_DURATION
				+ ITEM_BATCH_REMOVE_OFFSET_DURATION * animOffset);
	}

	private final Runnable mBatchPushEvent = new Runnable() {
		@Override
		public void run() {
			startBatchPushInAnimation();
		}
	};

	/**
	 * Moves each run of unchecked rows up by its row height times the number of checked rows met
	 * so far. For rows checked, unchecked, checked, unchecked, the first unchecked row rises one
	 * height and the second two.
	 */
	private void startBatchPushInAnimation() {

		int startPosition = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition());
		int endPosition = getChildCount() - getFooterViewsCount();
		int animCount = 0;
		int start = getFirstVisiblePosition() - getHeaderViewsCount();

		ArrayList<Animator> animList = new ArrayList<Animator>();
		int removeCount = 0;
		int beforeHeight = 0;
		int i = startPosition;

		while (i < endPosition) {

			if (!mCheckedItems[i + start]) {
				if (removeCount != 0) {
					int j;

					// move every following unchecked item up by the removed
					// items' height
					for (j = i; j < endPosition; j++) {
						if (mCheckedItems[j + start])
							break;

						beforeHeight = getChildAt(j).getHeight() * removeCount;

						ObjectAnimator move = ObjectAnimator
								.ofFloat(getChildAt(j), View.TRANSLATION_Y,
										0, -beforeHeight);
						move.setInterpolator(new DecelerateInterpolator());
						animList.add(move);
						animCount++;
					}
					// Jumps past the run just animated; the i++ below lands on the checked row
					// that ended it.
					i = j - 1;
				}
			} else {
				removeCount++;
			}
			i++;
		}

		for (i = 0; i < animCount; i++) {
			Animator animItem = animList.get(i);
			animItem.start();
		}
	}

	private int SCALE_HEIGHT_COUNT = 5; //0--4

	private void finishAnimateDividerHeight() {
		int count = getChildCount();
		int dividerHeight = getDividerHeight();
		for (int i = 0; i < count; i++) {
			SlideView slideView = getSlideView(getChildAt(i));
			if (slideView != null) {
				slideView.setDividerHeight(dividerHeight);
			}
		}
		startRemoveAnimation(getFirstVisiblePosition());
	}

	/**
	 * Pull distance at release, set by createHeaderAnim and read by bounceAnimation.
	 */
	private int mBounceDistance = 0;

	/**
	 * Scales the bounce by the released pull: with the defaults, a pull of 75 out of 150 gives 15
	 * px. Each row then rises by that much and settles back; a negative pull gives a negative
	 * distance, so rows move down instead. Only SlideView rows take part.
	 */
	public void bounceAnimation() {
		int count = getChildCount();
		AnimatorSet anim = new AnimatorSet();
		AnimatorSet.Builder goSet = null;
		AnimatorSet.Builder backSet = null;
		AnimatorSet rush = new AnimatorSet();
		AnimatorSet back = new AnimatorSet();
		float distance = (float) mBounceDistance / ITEM_PULL_MAX_DISTANCE
				* BOUNCE_ANIM_DISTANCE;
		int duration = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (getSlideView(child) != null) {
				ObjectAnimator rushAnim = ObjectAnimator.ofFloat(child,
						View.TRANSLATION_Y, 0, -distance);
				rushAnim.setDuration(BOUNCE_ANIM_RUSH_DURATION);
				rushAnim.setInterpolator(new AccelerateDecelerateInterpolator());

				ObjectAnimator backAnim = ObjectAnimator.ofFloat(child,
						View.TRANSLATION_Y, -distance, 0);
				backAnim.setDuration(BOUNCE_ANIM_BACK_DURATION
						+ ITEM_ANIM_OFFSET_TIME * duration);
				backAnim.setInterpolator(new DecelerateInterpolator());
				if (goSet == null) {
					goSet = rush.play(rushAnim);
				} else {
					goSet.with(rushAnim);

				}

				if (backSet == null) {
					backSet = back.play(backAnim);
				} else {
					backSet.with(backAnim);
				}

				duration++;
			}
		}

		// All rows rush together over BOUNCE_ANIM_RUSH_DURATION, then settle back with staggered
		// durations of 200, 250, 300 ms and so on.
		anim.play(rush).before(back);
		anim.start();

	}

	/**
	 * Posted when the return animation starts, with the same delay; ending the animation jumps it
	 * to its final value and runs mListener, then the pull is cleared and the bounce plays.
	 */
	private final Runnable mBounceEvent = new Runnable() {
		@Override
		public void run() {
			if (mHeaderAnim != null) {
				mHeaderAnim.end();
				mHeaderAnim = null;
			}
			if (isSlideLoadingMode() && mHeaderViewState != STATE_HEADER_VIEW_HIDE) {
				hideHeaderView();
			}
			mPullDistance = 0;
			bounceAnimation();
		}
	};

	private boolean mFlinging = false;

	/**
	 * On release, a pull and a velocity in the same direction above 5000 px/s start the fling
	 * overshoot; otherwise a non-zero pull animates back to rest and then bounces. Nothing starts
	 * while mFlinging is set.
	 */
	private void startFinishAnimate() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocityY = (int) mVelocityTracker.getYVelocity(mPointerId);

		if (((mPullDistance > 0 && velocityY > 0) || (mPullDistance < 0 && velocityY < 0))
				&& Math.abs(velocityY) > MIN_FLING_VELOCITY) {
			if (!mFlinging) startFlingAnim(velocityY);
		} else if (mPullDistance != 0 && !mFlinging) {
			createHeaderAnim();
			startHeaderAnim();
		}
	}

	/**
	 * True while the absolute pull exceeds MIN_PULL_ANIMATION_HEIGHT.
	 */
	private boolean canIntercept() {
		if (Math.abs(mPullDistance) > MIN_PULL_ANIMATION_HEIGHT)
			return true;
		return false;
	}

	/**
	 * The row stretch step is the pull divided by this value.
	 */
	private final int MAX_ITEM_HEIGHT_RATIO = 15;

	private final int ITEM_PULL_DISTANCE_EACH_MOVE = 12;

	private final int INFINITE_PULL_DISTANCE_DECREMENT = 200;

	/**
	 * Velocity in pixels per second that a release must exceed to fling.
	 */
	private final int MIN_FLING_VELOCITY = 5000;

	/**
	 * -1 means no pull; 0 is a pull at the top; 1 is a pull at the bottom of a list that is not at
	 * its top; 2 means the list is at both ends, and then the whole list is padded instead of
	 * stretching rows.
	 */
	private int mPullingMode = -1;

	/**
	 * With headers, compares the first header's top with the list's top, which needs getAdapter to
	 * be the header wrapper; without headers, only a first visible position of 0 counts as the
	 * top.
	 */
	private boolean isTop() {
		boolean isTop = false;
		if (getHeaderViewsCount() > 0) {
			FixedViewInfo info = ((HeaderViewListAdapter) getAdapter())
					.mHeaderViewInfos.get(0);
			if (info.view.getTop() == getTop())
				isTop = true;
		} else {
			isTop = getFirstVisiblePosition() == 0;
		}
		return isTop;
	}

	/**
	 * A mode is chosen only while mPullDistance is 0, so it stays fixed for the whole pull. Modes
	 * 0 and 1 turn off list scrolling through enableScroll; mode 2 leaves scrolling on.
	 */
	private void setPullingMode(int direction) {
		if (direction > 0 && isTop() && mPullDistance == 0) {
			mPullingMode = 0;
			enableScroll(false);
		}
		if (direction < 0
				&& getLastVisiblePosition() + 1 >= getCount()
				&& mPullDistance == 0) {
			if (!isTop()) {
				mPullingMode = 1;
				enableScroll(false);
			} else
				mPullingMode = 2;
		}
	}

	private void resetPullingMode() {
		mPullingMode = -1;
		enableScroll(true);
	}

	/**
	 * Changes the pull by the delta and clamps it to its side. At the top, 140 plus 20 becomes
	 * 150; at 150, a further positive delta returns false; 150 minus 200 becomes 0. Bottom pulls
	 * are held between -150 and 0. No mode or a zero delta returns false.
	 */
	private boolean canPull(int delta) {
		setPullingMode(delta);
		boolean begin = mPullingMode == 0;
		boolean end = mPullingMode == 1;
		boolean entire = mPullingMode == 2;
		if (mPullingMode != -1 && delta != 0) {
			if (begin && mPullDistance >= ITEM_PULL_MAX_DISTANCE && delta > 0) {
				return false;
			}
			if (end && mPullDistance <= -ITEM_PULL_MAX_DISTANCE && delta < 0) {
				return false;
			}
			if (begin && mPullDistance >= 0) {
				mPullDistance += delta;
				if (mPullDistance > ITEM_PULL_MAX_DISTANCE)
					mPullDistance = ITEM_PULL_MAX_DISTANCE;
				else if (mPullDistance < 0)
					mPullDistance = 0;
			}
			if (end || entire) {
				mPullDistance += delta;
				if (mPullDistance < -ITEM_PULL_MAX_DISTANCE)
					mPullDistance = -ITEM_PULL_MAX_DISTANCE;
				else if (mPullDistance > 0)
					mPullDistance = 0;
			}
		} else {
			return false;
		}
		return true;
	}

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * compute is true on the touch path, which changes mPullDistance through canPull, and false
	 * from HEADER_HEIGHT, which has already set it, so the delta is then ignored. Extra height per
	 * row falls off by a tenth each: a pull of 150 gives 10, 9, 8 px and so on, and rows whose
	 * share is negative are skipped.
	 */
	private void scaleHeight(int delta, boolean compute) {
		if (compute && !canPull(delta)) {
			return;
		}
		// Mode 2 pads the top of the whole list with half the pull, so a negative pull shifts it
		// up.
		if (mPullingMode == 2) {
			int padding = mPullDistance / 2;
			setPadding(0, padding, 0, 0);
			return;
		}
		int count = getChildCount();
		SCALE_HEIGHT_COUNT = count;
		int[] heights = new int[SCALE_HEIGHT_COUNT];
		boolean begin = mPullingMode == 0;
		boolean end = mPullingMode == 1;
		int height = mPullDistance >= 0 ? mPullDistance : -mPullDistance;
		for (int i = 0; i < SCALE_HEIGHT_COUNT; i++) {
			heights[i] = (int) (height / MAX_ITEM_HEIGHT_RATIO * (1.0 - i * 0.1));
		}
		int j = 0;
		if (begin) {
			// mLayoutMode is set to 1 for a top pull and 3 for a bottom pull while the pull is
			// non-zero, and to 0 at rest; at rest outside an animation, the mode is reset and
			// scrolling comes back on.
			mLayoutMode = mPullDistance != 0 ? 1 : 0;
			if (mPullDistance == 0 && !mFlinging) resetPullingMode();
		}

		if (end) {
			mLayoutMode = mPullDistance != 0 ? 3 : 0;
			// Bottom pulls index the heights from the last child upward, so the bottom row
			// stretches most.
			j = SCALE_HEIGHT_COUNT - 1;
			if (mPullDistance == 0 && !mFlinging) resetPullingMode();
		}

		for (int ii = 0; ii < count && ii < SCALE_HEIGHT_COUNT; ii++) {
			View view = getChildAt(ii);
			SlideView slideView = getSlideView(view);
			if (heights[j] >= 0) {
				if (slideView != null) {
					slideView.setSpaceHeight(heights[j]);
				} else {
					// Children without a SlideView, such as headers and footers, are stretched
					// through their layout height instead; a footer is indexed from the bottom.
					if (end)
						setFooterViewPadding(view, heights[j], count - 1 - ii);
					else
						setHeaderViewPadding(heights[j], ii);
				}
			}
			if (!end) {
				j++;
			} else {
				j--;
			}
		}
	}

	/**
	 * Shared by the edge overshoot, the fling and the return animation; when any of them ends it
	 * clears mFlinging, forgets the recorded header and footer heights and resets the pulling
	 * mode.
	 */
	private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mFlinging = false;
			resetHeaderHeight();
			resetFooterHeight();
			resetPullingMode();
		}
	};

	/**
	 * Original heights of up to ten header children, recorded on the first stretch so that later
	 * stretches add to the original height instead of compounding. Zero means not yet recorded,
	 * and the end of an animation clears them.
	 */
	private int[] mHeaderHeight = new int[10];

	private void setHeaderHeight(int height, int position) {
		if (mHeaderHeight[position] == 0) {
			mHeaderHeight[position] = height;
		}
	}

	private void resetHeaderHeight() {
		for (int i = 0; i < 10; i++) {
			mHeaderHeight[i] = 0;
		}
	}

	private int[] mFooterHeight = new int[10];

	private void setFooterHeight(int height, int position) {
		if (mFooterHeight[position] == 0) {
			mFooterHeight[position] = height;
		}
	}

	private void resetFooterHeight() {
		for (int i = 0; i < 10; i++) {
			mFooterHeight[i] = 0;
		}
	}

	/**
	 * Positions outside 0 to 9 are ignored because the height arrays hold ten entries.
	 */
	private void setHeaderViewPadding(int padding, int position) {
		if (position < 0 || position >= 10)
			return;
		View view = getChildAt(position);
		setHeaderHeight(view.getHeight(), position);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = mHeaderHeight[position] + padding;
		view.setLayoutParams(lp);
	}

	private void setFooterViewPadding(View view, int padding, int position) {
		if (view == null || position < 0 || position >= 10)
			return;
		setFooterHeight(view.getHeight(), position);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = mFooterHeight[position] + padding;
		view.setLayoutParams(lp);
	}

	/**
	 * Built by createHeaderAnim, started by startHeaderAnim and ended by mBounceEvent.
	 */
	private ObjectAnimator mHeaderAnim;

	/**
	 * mPullDistance is the signed pull, positive at the top and negative at the bottom;
	 * mLastPosition is the last value set through HEADER_HEIGHT.
	 */
	private int mPullDistance, mLastPosition;

	/**
	 * Lets an ObjectAnimator drive the pull. Each value sets mPullDistance and is turned into a
	 * change from the previous value: from 40 to 30, the offset is -10 and mPullDistance becomes
	 * 30.
	 */
	private static Property<ListViewX, Integer> HEADER_HEIGHT = new IntProperty<ListViewX>(
			"HeaderHeight") {

		@Override
		public Integer get(ListViewX listView) {
			return listView.mLastPosition;
		}

		@Override
		public void setValue(ListViewX listView, int value) {
			int offset = value - listView.mLastPosition;
			listView.mLastPosition = value;
			listView.mPullDistance = value;
			if (listView.isSlideLoadingMode()
					&& listView.mHeaderViewState != STATE_HEADER_VIEW_HIDE) {
				listView.updateHeaderView(offset);
			}
			listView.scaleHeight(offset, false);
		}
	};

	/**
	 * Overshoots by velocity times duration over 15000, or over 8000 when the whole list is
	 * padded, then returns to 0. With a 300 ms duration, a pull of 60 and a velocity of 6000 give
	 * 60 + 120 = 180, reached in 150 ms and then released over 300 ms. The target is not clamped
	 * to the pull maximum.
	 */
	private void startFlingAnim(int velocityY) {
		mFlinging = true;
		int target = 0;
		if (mPullingMode == 2) {
			target = mPullDistance + velocityY * HEADER_BACK_ANIM_DURATION
					/ 8000;
		} else {
			target = mPullDistance + velocityY * HEADER_BACK_ANIM_DURATION
					/ 15000;
		}
		mLastPosition = mPullDistance;
		ObjectAnimator flingAnim = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
				mPullDistance, target).setDuration(HEADER_BACK_ANIM_DURATION / 2);
		flingAnim.setInterpolator(new LinearInterpolator());
		ObjectAnimator backAnim = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
				target, 0).setDuration(HEADER_BACK_ANIM_DURATION);
		backAnim.setInterpolator(new DecelerateInterpolator());
		AnimatorSet headerAnimSet = new AnimatorSet();
		headerAnimSet.addListener(mListener);
		headerAnimSet.play(flingAnim).before(backAnim);
		headerAnimSet.start();
	}

	/**
	 * Records the pull as the bounce size and as the start for the HEADER_HEIGHT deltas, then
	 * builds the return-to-zero animation without starting it.
	 */
	private void createHeaderAnim() {
		mBounceDistance = mPullDistance;
		mLastPosition = mPullDistance;
		ObjectAnimator headerAnim = ObjectAnimator.ofInt(this, HEADER_HEIGHT,
				mPullDistance, 0).setDuration(HEADER_BACK_ANIM_DURATION);
		headerAnim.setInterpolator(new DecelerateInterpolator());
		headerAnim.addListener(mListener);
		mHeaderAnim = headerAnim;
	}

	/**
	 * Sets mFlinging before starting so no other animation begins meanwhile; the bounce is posted
	 * with the same delay as the return animation's duration.
	 */
	private void startHeaderAnim() {
		mFlinging = true;
		if (mHeaderAnim != null) {
			mHeaderAnim.start();
			mHandler.postDelayed(mBounceEvent, HEADER_BACK_ANIM_DURATION);
		}
	}

}
