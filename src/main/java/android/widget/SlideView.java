/*
 * A list-row layout whose inner content area can be dragged sideways to reveal a holder panel with
 * a title; it can also show a check box and reports slide, check and press changes to listeners.
 * Touch events come in from outside through onRequireTouchEvent, which turns horizontal drags into
 * scroll offsets of the content layout. On release it snaps the content open to the holder width
 * or closed through a Scroller, and computeScroll applies that Scroller frame by frame. Each
 * scroll change goes through updateSlidingStatus, which maps the offset to one of three states and
 * notifies only when the state changes. The holder and left-space widths come from SlideViewParams
 * and bound every drag. An offset left past zero is released with a rush-and-return bounce
 * animation.
 */
package android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ElasticInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.internal.res.R;

/**
 * Implements the check-box listener itself so that a check change can be forwarded together with
 * the row position.
 */
public class SlideView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Slide states from updateSlidingStatus: OFF at offset 0, START_SCROLL for any other offset
     * below the holder width (negative ones included), ON at or beyond the holder width.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final String TAG = "SlideView";
    /**
     * A move counts as horizontal only when |dx| is at least twice |dy|; with dx 10 and dy 4 the
     * move scrolls (10 is not below 8), with dx 10 and dy 6 it is ignored (10 is below 12).
     */
    private static final int TAN = 2;

    private Context mContext;

    /**
     * The layout that actually scrolls; the overridden scrollTo delegates here, with positive
     * offsets up to mHolderWidth opening the row and negative ones down to -mLeftSpaceWidth
     * overshooting the other way.
     */
    private LinearLayout mViewContent;
    /**
     * Parent of the title view, used as the hit area for handleSlideOutItemClick.
     */
    private RelativeLayout mHolder;
    /**
     * Upper and lower spacers sized by setSpaceHeight and given a copy of the content view's
     * background by updateBackground.
     */
    private View mSpace;
    private View mDownSpace;
    private ImageView mDividerView;
    private View mChildView;

    private TextView mTextView;

    private CheckBox mCheckBox;
    private Scroller mScroller;

    private Drawable mDivider;
    private int mSlidingStatus;
    private OnSlideListener mOnSlideListener;
    private OnViewCheckedChangeListener mCheckedChangeListener;
    private OnViewPressedListener mOnViewPressedListener;
    private Drawable mSelector;
    private OnClickListener mOnSlideOutItemClickListener;

    /**
     * Largest positive scroll offset, and the offset at which the row counts as fully open.
     */
    private int mHolderWidth;
    /**
     * Magnitude of the largest negative scroll offset; it also scales the bounce distance and rate
     * in startBounceAnimation.
     */
    private int mLeftSpaceWidth;
    /**
     * Coordinates of the previous event handled by onRequireTouchEvent, so each MOVE delta is
     * measured from the event before it, DOWN included.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Stays -1 until setViewPosition is called; passed to the checked-change listener.
     */
    private int mPosition;
    private int mSlidingValidFactor;
    /**
     * Mirrors the check box visibility; setViewChecked and isViewChecked ignore the box while this
     * is false.
     */
    private boolean mEditing;
    private boolean mChecked;
    /**
     * When true, onRequireTouchEvent ignores all events and setPressed leaves the background
     * alone.
     */
    private boolean mFixed;

    // show animation
    private final long SLIDE_TITLE_ANIMATION_DURATION = 1500;
    /**
     * Camera distance for the title animation, 30 × 64 = 1920.
     */
    private final float SLIDE_TITLE_CAMERA_DISTANCE = 30f * 64;

    // bounce animation
    private float BOUNCE_ANIM_DISTANCE = 30f;
    /**
     * These bounce values, including the distance declared just above, are overwritten from
     * resources by initAnimParams during construction, so the initial values here are replaced
     * before any bounce runs.
     */
    private int BOUNCE_ANIM_RUSH_DURATION = 240;
    private int BOUNCE_ANIM_BACK_DURATION = 260;
    private float BOUNCE_ANIM_FACTOR_BASE = 4f;

    /**
     * Reused by handleSlideOutItemClick for each hit test.
     */
    private final Rect mHolderRect = new Rect();
    /**
     * Posting to the main looper makes the title animation start after the current touch event has
     * been handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The title view must be an AnimTextView, or the cast throws ClassCastException when this
     * runs.
     */
    private final Runnable mStartTitleAnim = new Runnable() {
        public void run() {
            mTextView.setVisibility(View.VISIBLE);
            ((AnimTextView) mTextView)
                    .startMeshAnimation(AnimTextView.AnimationType.ROTATE);
        }
    };

    /**
     * Values are copied out by updateParams, so changing a params object afterwards has no effect
     * until setParams is called again.
     */
    public static class SlideViewParams {
        private int mWidth;
        private int mLeftEmptyWidth;
        private CharSequence mText;
        private int mSlidingValidFactor;
        private Drawable mSelector;

        /**
         * Widths come from dimension resources; the sliding factor stays 0 and the selector null.
         */
        public SlideViewParams(Context context) {
            mWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.listview_x_left_menu_width);
            mLeftEmptyWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.listview_x_left_space_width);
            mText = null;
        }

        /**
         * Only width and text are set; the left space width stays 0, so a view built from these
         * params cannot be dragged below offset 0 unless setLeftSpaceWidth is called.
         */
        public SlideViewParams(Context context, int width, CharSequence text) {
            mWidth = width;
            mText = text;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public int getLeftSpaceWidth() {
            return mLeftEmptyWidth;
        }

        public void setLeftSpaceWidth(int width) {
            mLeftEmptyWidth = width;
        }

        public CharSequence getText() {
            return mText;
        }

        public void setText(CharSequence text) {
            mText = text;
        }

        public int getSlidingValidFactor() {
            return mSlidingValidFactor;
        }

        public void setSlidingValidFactor(int factor) {
            mSlidingValidFactor = factor;
        }

        public void setSelector(Drawable drawable) {
            mSelector = drawable;
        }

        public Drawable getSelector() {
            return mSelector;
        }
    }

    /**
     * Invoked by updateSlidingStatus only when the state actually changes.
     */
    public interface OnSlideListener {
        /**
         * @param view current SlideView
         * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
         */
        public void onSlide(View view, int status);
    }

    /**
     * The view passed is the check box, not the row.
     */
    public interface OnViewCheckedChangeListener {
        public void onCheckedChange(View view, int position, boolean checked);
    }

    /**
     * Invoked on every setPressed call, whatever the fixed or slide state.
     */
    public interface OnViewPressedListener {
        public void onPressed(View view, boolean pressed);
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * Sets defaults before initView, which inflates the children and applies params; params may be
     * null, which leaves widths at 0.
     */
    public SlideView(Context context, AttributeSet attrs, SlideViewParams params) {
        super(context, attrs);
        mChildView = null;
        mDividerView = null;
        mSpace = null;
        mDownSpace = null;

        mSlidingStatus = SLIDE_STATUS_OFF;
        mLastX = 0;
        mLastY = 0;
        mPosition = -1;
        mEditing = false;
        mChecked = false;
        mFixed = false;
        initView(params);
    }

    /**
     * Set the name of the view
     */
    public void setText(CharSequence text) {
        // Unlike updateParams, a null text is passed straight to the title view.
        mTextView.setText(text);
    }

    /**
     * If SlideView is not created by xml, should call this function to set its parameters
     */
    public void setParams(SlideViewParams params) {
        updateParams(params);
    }

    /**
     * Add user's content view to view content.
     *
     * @param view SlideView can hold only one child view. If this child view already was added to
     *            SlideView, then nothing to do.
     */
    public void setContentView(View view) {
        // Passing the current child again returns early; passing null removes the current child
        // and leaves none.
        if (mChildView == view) {
            return;
        }

        if (mChildView != null) {
            mViewContent.removeView(mChildView);
        }
        mChildView = view;
        if (view == null) {
            return;
        }

        // create layout parameter by user's view's layout parameter.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Copies the background to the spacers before attaching, so they match the new content.
        updateBackground(view);

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // A view with a parent cannot be added again, so it is detached from its old parent first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // add the child view to the first position in this view group
        mViewContent.addView(view, 0, params);
    }

    public void removeContentView() {
        if (mChildView != null) {
            mViewContent.removeView(mChildView);
            mChildView = null;
        }
    }

    /**
     * @return The child view of this slide view.
     */
    public View getContentView() {
        return mChildView;
    }

    /**
     * Show or hide the check box.
     *
     * @param show true to show check box.
     */
    public void showCheckItem(boolean show) {
        // Also switches mEditing, which gates setViewChecked and isViewChecked.
        if (show) {
            mCheckBox.setVisibility(View.VISIBLE);
            mEditing = true;
        } else {
            mCheckBox.setVisibility(View.GONE);
            mEditing = false;
        }
    }

    public void setViewChecked(boolean checked) {
        // Ignored while the check box is hidden; when shown, a real state change reaches
        // onCheckedChanged through the box's listener.
        if (mEditing) {
            mCheckBox.setChecked(checked);
        }
    }

    public boolean isViewChecked() {
        if (mEditing) {
            return mCheckBox.isChecked();
        } else {
            return false;
        }

    }

    public void setViewPosition(int pos) {
        mPosition = pos;
    }

    public int getViewPosition() {
        return mPosition;
    }

    public void setOnSlideOutItemClickListener(OnClickListener l) {
        mOnSlideOutItemClickListener = l;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    public void setOnViewCheckedChangedListener(OnViewCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    public void setOnViewPressedistener(OnViewPressedListener listener) {
        mOnViewPressedListener = listener;
    }

    /**
     * shrink the background view.
     *
     * @param smooth true to scroll back with animation
     */
    public void shrink(boolean smooth) {
        // Only acts when the content is scrolled; the target offset is 0, and the status updates
        // through computeScroll as the Scroller runs.
        if (mViewContent.getScrollX() != 0) {
            if (smooth) {
                smoothScrollTo(SLIDE_STATUS_OFF, 0);
            } else {
                quickScrollTo(SLIDE_STATUS_OFF, 0);
            }
        }
    }

    public void setDivider(Drawable divider) {
        // The same drawable returns early; otherwise the image, height and visibility follow the
        // new divider.
        if (divider == mDivider) {
            return;
        }

        mDivider = divider;
        if (divider != null) {
            mDividerView.setImageDrawable(divider);
            // setDividerHeight ignores values of 0 or less, so a drawable reporting no intrinsic
            // height (-1) keeps the current layout height.
            setDividerHeight(mDivider.getIntrinsicHeight());
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            mDividerView.setVisibility(View.GONE);
        }
    }

    public void setDividerHeight(int height) {
        if (height > 0) {
            // set current divider's height
            ViewGroup.LayoutParams params = mDividerView.getLayoutParams();
            params.height = height;
            mDividerView.setLayoutParams(params);
        }
    }

    /**
     * Returns the layout parameter, which may be a MATCH_PARENT or WRAP_CONTENT constant rather
     * than a pixel height.
     */
    public int getDividerHeight() {
        ViewGroup.LayoutParams params = mDividerView.getLayoutParams();
        return params.height;
    }

    /**
     * Set space's height which exists to show view entrance animation
     *
     * @param height total height, split evenly between the upper and lower space
     */
    public void setSpaceHeight(int height) {
        ViewGroup.LayoutParams params = mSpace.getLayoutParams();
        // Integer halving drops an odd pixel: a height of 25 gives 12 to each spacer, 24 in all.
        params.height = height / 2;
        mSpace.setLayoutParams(params);
        params = mDownSpace.getLayoutParams();
        params.height = height / 2;
        mDownSpace.setLayoutParams(params);
    }

    public int getSlidingStatus() {
        return mSlidingStatus;
    }

    /**
     * Returns true when the offset this event aims for is nonzero; DOWN and vertical moves leave
     * that value at 0 and so return false.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = mViewContent.getScrollX();
        int newScrollX = 0;
        boolean enableAnim = false;
        // Returns before the Scroller or the stored coordinates are touched.
        if (mFixed) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                newScrollX = 0;
                // Snaps open only past three quarters of the holder: with a holder of 200 the row
                // opens for scrollX above 150 and closes otherwise.
                if ((scrollX - mHolderWidth * 0.75) > 0) {
                    newScrollX = mHolderWidth;
                }

                // For a negative offset the content jumps to its target with a zero-length scroll,
                // then the bounce plays from the overshoot; an offset of -40 bounces from 40.
                if (mViewContent.getScrollX() < 0) {
                    int left = mViewContent.getScrollX();
                    quickScrollTo(newScrollX, 0);
                    startBounceAnimation(-left);
                } else {
                    smoothScrollTo(newScrollX, 0);
                }

                // Reports the target state at once; computeScroll then reports any states it
                // passes through while scrolling.
                updateSlidingStatus(newScrollX);
                break;

            case MotionEvent.ACTION_DOWN:
                // Hides the title and stops any running scroll, so the drag continues from the
                // current offset.
                mTextView.setVisibility(View.INVISIBLE);
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // Mostly vertical moves are left to the caller, and the last coordinates are still
                // updated below.
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                // Content scrolls against the finger: dragging left gives a negative deltaX and a
                // larger offset.
                newScrollX = scrollX - deltaX;

                if (deltaX != 0) {
                    // crossing three quarters of the holder width starts the title animation
                    if (scrollX < mHolderWidth * 0.75
                            && newScrollX >= mHolderWidth * 0.75) {
                        enableAnim = true;
                    }

                    // Clamps to the range from -mLeftSpaceWidth to mHolderWidth; with holder 200,
                    // scroll 180 and deltaX -50 the offset becomes 230 and is cut to 200. The
                    // animation check above uses the unclamped value.
                    if (newScrollX > mHolderWidth) {
                        newScrollX = mHolderWidth;
                    } else if (newScrollX < -mLeftSpaceWidth) {
                        newScrollX = -mLeftSpaceWidth;
                    }

                    // Hides the title in the first quarter: with a holder of 200, at offsets of 50
                    // or less.
                    if (newScrollX <= mHolderWidth * 0.25) {
                        mTextView.setVisibility(View.INVISIBLE);
                    }

                    // Goes to the overridden scrollTo, so the content layout moves, not this view.
                    scrollTo(newScrollX, 0);
                    updateSlidingStatus(newScrollX);
                }
                break;
        }

        // Stored for every action that gets this far, so the next MOVE delta starts here.
        mLastX = x;
        mLastY = y;

        if (enableAnim) {
            // Posted rather than run inline, so the animation starts after this event is done.
            mHandler.post(mStartTitleAnim);
        }

        return newScrollX != 0;
    }

    /**
     * Coordinates must be screen-based, matching the global visible rect; the listener receives
     * the title view.
     */
    public void handleSlideOutItemClick(int activeX, int activeY) {
        mHolder.getGlobalVisibleRect(mHolderRect);

        if (mHolderRect.contains(activeX, activeY) && mOnSlideOutItemClickListener != null) {
            mOnSlideOutItemClickListener.onClick(mTextView);
        }
    }

    /**
     * Right edge of the check box within its parent, or 0 when the box is not shown.
     */
    public int getCheckedRegion() {
        if (mCheckBox.isShown()) {
            return mCheckBox.getRight();
        }

        return 0;
    }

    public boolean isSliding() {
        return mViewContent.getScrollX() != 0;
    }

    public void setViewFixed(boolean fixed) {
        mFixed = fixed;
    }

    public boolean isViewFixed() {
        return mFixed;
    }

    /**
     * mutate keeps state changes from reaching other users of the drawable; the current state's
     * constant state then yields one new drawable, which both spacers share.
     */
    public void updateBackground(View view) {
        if (view != null) {
            Drawable bg = view.getBackground();
            if (bg != null) {
                Drawable current = bg.mutate().getCurrent();
                Drawable newBg = current.getConstantState().newDrawable();
                mSpace.setBackground(newBg);
                mDownSpace.setBackground(newBg);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; while the Scroller is running, each frame applies the next
        // offset, reports the status and requests another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            updateSlidingStatus(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        mViewContent.scrollTo(x, y);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mChecked = isChecked;
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChange(buttonView, mPosition, mChecked);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        setDividerState(pressed);

        if (mSelector != null) {
            if (!mFixed) {
                if (pressed && mSlidingStatus == SLIDE_STATUS_OFF) {
                    mSelector.setState(getDrawableState());
                } else {
                    mSelector.setState(new int[] {
                        0
                    });
                }
                // use the selector's current state drawable as background
                setBackground(mSelector.getCurrent());
            }
        }

        if (mOnViewPressedListener != null) {
            mOnViewPressedListener.onPressed(this, pressed);
        }
    }

    /**
     * Switches the divider between pressed and enabled states and shows the drawable that state
     * selects.
     */
    public void setDividerState(boolean pressed) {
        if (mDivider != null) {
            if (pressed) {
                mDivider.setState(new int[] {
                    android.R.attr.state_pressed
                });
            } else {
                mDivider.setState(new int[] {
                    android.R.attr.state_enabled
                });
            }
            mDividerView.setImageDrawable(mDivider.getCurrent());
        }
    }

    /**
     * Scroll content view to specified position
     */
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = mViewContent.getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }
    
    /**
     * Scroll content view to specified position with no animation.
     */
    private void quickScrollTo(int destX, int destY) {
        int scrollX = mViewContent.getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, 0);
        invalidate();
    }

    /**
     * A null params changes nothing; a null text keeps the current title, but the selector is
     * replaced even when null.
     */
    private void updateParams(SlideViewParams params) {
        if (params != null) {
            mHolderWidth = params.getWidth();
            mLeftSpaceWidth = params.getLeftSpaceWidth();
            mSlidingValidFactor = params.getSlidingValidFactor();
            CharSequence text = params.getText();
            if (text != null) {
                mTextView.setText(text);
            }
            mSelector = params.getSelector();
        }
    }

    /**
     * Replaces the bounce defaults with resource values; the pixel-size distance is widened to
     * float.
     */
    private void initAnimParams() {
        BOUNCE_ANIM_DISTANCE = mContext.getResources().
                getDimensionPixelSize(R.dimen.listview_x_bounce_left_distance);
        BOUNCE_ANIM_RUSH_DURATION = mContext.getResources().
                getInteger(R.integer.config_list_bounce_left_rush_time);
        BOUNCE_ANIM_BACK_DURATION = mContext.getResources().
                getInteger(R.integer.config_list_bounce_left_back_time);
        BOUNCE_ANIM_FACTOR_BASE = mContext.getResources().
                getFloat(R.dimen.listview_x_slide_bounce_factor);
    }

    /**
     * Casts to AnimTextView and sets a 1500 ms duration, the elastic interpolator and the camera
     * distance used by mStartTitleAnim.
     */
    private void initAnimTextView(TextView textView) {
        ElasticInterpolator interpolator = new ElasticInterpolator((byte) 1);
        interpolator.p(2.8f).a(1.2f);
        AnimTextView animTextView = (AnimTextView) textView;
        animTextView.setDuration(SLIDE_TITLE_ANIMATION_DURATION);
        animTextView.setInterpolator(interpolator);
        animTextView.setCameraDistance(SLIDE_TITLE_CAMERA_DISTANCE);
    }

    /**
     * Order matters: children are looked up only after inflating, and updateParams runs after the
     * title view is found because it may set its text.
     */
    private void initView(SlideViewParams params) {
        mContext = getContext();
        mScroller = new Scroller(mContext);
        setOrientation(HORIZONTAL);

        inflate(mContext, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.slideview_content);

        mDividerView = (ImageView) findViewById(R.id.divider);
        mSpace = findViewById(R.id.anim_space);
        mDownSpace = findViewById(R.id.anim_space_down);

        mTextView = (TextView) findViewById(R.id.slideview_title);
        // The holder is simply the title's parent, so the layout must nest the title directly
        // inside it.
        mHolder = (RelativeLayout) mTextView.getParent();

        mCheckBox = (CheckBox) findViewById(R.id.slideview_check);
        mCheckBox.setOnCheckedChangeListener(this);

        initAnimTextView(mTextView);

        updateParams(params);

        initAnimParams();
    }

    /**
     * With a holder of 200, offset 200 maps to ON, 90 or -20 to START_SCROLL, and 0 to OFF;
     * repeated states are not reported.
     */
    private void updateSlidingStatus(int scrollX) {
        int status;

        if (scrollX >= mHolderWidth) {
            status = SLIDE_STATUS_ON;
        } else if (scrollX != 0) {
            status = SLIDE_STATUS_START_SCROLL;
        } else {
            status = SLIDE_STATUS_OFF;
        }
        if (status == mSlidingStatus) {
            return;
        }
        mSlidingStatus = status;

        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, mSlidingStatus);
        }
    }

    /**
     * Clears any earlier view animation, then slides the content from the given x offset back to 0
     * with a bounce interpolator over the platform's medium animation time.
     */
    private void startSlideAnimation(int position) {
        mViewContent.clearAnimation();
        final int animTime = getContext().getResources()
                .getInteger(android.R.integer.config_mediumAnimTime);
        final Animation animation = new TranslateAnimation(position, 0, 0, 0);
        animation.setInterpolator(new BounceInterpolator());
        animation.setDuration(animTime);
        mViewContent.startAnimation(animation);
    }

    /**
     * Distance and rate scale with the overshoot: with left space 40, distance 30 and factor 4, a
     * position of 40 rushes from 40 to -30 with decelerate factor 4, then returns to 0. It moves
     * translationX, which is separate from the scroll offset.
     */
    public void startBounceAnimation(int position) {
        AnimatorSet animSet = new AnimatorSet();
        float rushDistance = ((float)position / mLeftSpaceWidth) * BOUNCE_ANIM_DISTANCE;
        float rushRate = ((float)position / mLeftSpaceWidth) * BOUNCE_ANIM_FACTOR_BASE;

        Animator animRush = ObjectAnimator.ofFloat(mViewContent, View.TRANSLATION_X, position, -rushDistance);
        animRush.setDuration(BOUNCE_ANIM_RUSH_DURATION);
        animRush.setInterpolator(new DecelerateInterpolator(rushRate));

        Animator animBounce = ObjectAnimator.ofFloat(mViewContent, View.TRANSLATION_X, -rushDistance, 0);
        animBounce.setDuration(BOUNCE_ANIM_BACK_DURATION);
        animBounce.setInterpolator(new AccelerateDecelerateInterpolator());

        animSet.play(animRush).before(animBounce);
        animSet.start();
    }
}
