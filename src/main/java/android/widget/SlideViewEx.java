/*
 * A vertical container that pairs a fixed view with a SlideView and uses touch location to decide
 * whether the SlideView may slide. addFixedView and addSlideView each replace the previous child
 * of that role through addViewInternal, which appends the new one at the end. checkForFixedView,
 * fed with raw screen events, fixes the SlideView when a press starts inside the fixed view's
 * visible area and releases it once a move leaves that area or the gesture ends. The source view
 * is only stored and returned.
 */
package android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideViewEx extends LinearLayout {

    /**
     * Results of checkForFixedView.
     */
    public static final int VIEW_STATE_NO_CHANGE = 0;
    public static final int VIEW_STATE_FIXED = 1;
    public static final int VIEW_STATE_ALLOW_SLIDE = 2;

    private static final String TAG = "SlideViewEx";

    private View mSourceView; // source view
    private View mFixedView; // the fixed view
    private SlideView mSlideView; // the movable view

    /**
     * Reused by checkForFixedView for each hit test.
     */
    private Rect mRect = new Rect();

    public SlideViewEx(Context context) {
        this(context, null);
    }

    public SlideViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setSourceView(View view) {
        mSourceView = view;
    }

    public View getSourceView() {
        return mSourceView;
    }

    /**
     * The old fixed view is removed before the new one is recorded.
     */
    public void addFixedView(View view) {
        addViewInternal(view, mFixedView, false);
        mFixedView = view;
    }

    public View getFixedView() {
        return mFixedView;
    }

    /**
     * A non-null view must be a SlideView or the cast throws; null just removes the current slide
     * view.
     */
    public void addSlideView(View view) {
        addViewInternal(view, mSlideView, false);
        mSlideView = (SlideView) view;
    }

    public SlideView getSlideView() {
        return mSlideView;
    }

    /*
     * checks whether the motion event falls inside the fixed view and updates
     * the slide view's fixed state accordingly
     */
    public int checkForFixedView(MotionEvent event) {
        // Without both a slide view and a fixed view, nothing changes.
        if (mSlideView != null && mFixedView != null) {
            boolean fixed = false;
            int result = VIEW_STATE_NO_CHANGE;
            
            mFixedView.getGlobalVisibleRect(mRect);
    
            // Raw coordinates match the global visible rect, since both are in screen coordinates.
            fixed = mRect.contains((int) event.getRawX(), (int) event.getRawY());
    
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press outside the fixed view leaves the slide view's state as it was.
                    if (fixed) {
                        Log.d(TAG, "checkForFixedView:view is set to fixed view");
                        mSlideView.setViewFixed(true);
                        result = VIEW_STATE_FIXED;
                    }
                    break;
    
                case MotionEvent.ACTION_MOVE:
                    // Leaving the fixed area releases the slide view; moving back in does not fix
                    // it again.
                    if (!fixed) {
                        Log.d(TAG, "checkForFixedView:view is set to slide view");
                        mSlideView.setViewFixed(false);
                        result = VIEW_STATE_ALLOW_SLIDE;
                    }
                    break;
    
                case MotionEvent.ACTION_CANCEL:
                // The end of a gesture always releases the slide view, wherever it ends.
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "checkForFixedView:view is set to slide view");
                    mSlideView.setViewFixed(false);
                    result = VIEW_STATE_ALLOW_SLIDE;
                    break;
            }
            
            return result;
        }
        
        return VIEW_STATE_NO_CHANGE;
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Same replace logic as SlideView.setContentView; both callers pass false, so new views are
     * appended after existing children.
     */
    private void addViewInternal(View view, View oldView, boolean toTop) {
        if (oldView == view) {
            return;
        }

        // remove the old view
        if (oldView != null) {
            removeView(oldView);
        }

        if (view == null) {
            return;
        }

        // get view's layout parameters and add to this layout
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // Views without layout parameters fill the container in both directions.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        if (toTop) {
            this.addView(view, 0, params);
        } else {
            this.addView(view, params);
        }
    }
}
