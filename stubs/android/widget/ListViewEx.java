/*
 * Stand-in for the device framework's edge API on AbsListView, which the stock one under
 * Robolectric lacks: a listener called when a fling stops at the first or last row, and a
 * switch that keeps touch moves from scrolling the list.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ListViewEx extends ListView {

    public interface OnEdgeReachListener {
        /**
         * @param direction above 0 when the fling stopped at the top, below 0 at the bottom
         */
        void onEdgeReached(AbsListView view, int direction);
    }

    private OnEdgeReachListener mOnEdgeReachListener;
    private boolean mScrollEnabled = true;

    public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnEdgeReachListener(OnEdgeReachListener listener) {
        mOnEdgeReachListener = listener;
    }

    public void enableScroll(boolean enable) {
        mScrollEnabled = enable;
    }

    @Override
    boolean trackMotionScroll(int deltaY, int incrementalDeltaY) {
        // true when the list could not move further; a fling then stops
        final boolean atEdge = super.trackMotionScroll(deltaY, incrementalDeltaY);
        if (atEdge && mTouchMode == TOUCH_MODE_FLING && mOnEdgeReachListener != null) {
            mOnEdgeReachListener.onEdgeReached(this, incrementalDeltaY);
        }
        return atEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mScrollEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
