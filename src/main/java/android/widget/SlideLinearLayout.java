package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The row of children inside {@link SlideLinearLayoutEx}. It reports the pressed state of its
 * first and last child as it changes, and the end of each touch, so that the edge images can
 * follow them.
 */
public class SlideLinearLayout extends LinearLayout {

    // 0 sets no cap
    private int mMaxWidth;
    private OnEdgeChildStateChangedListener mOnEdgeChildStateChangedListener;

    public interface OnEdgeChildStateChangedListener {
        /**
         * @param child the first or last child, or null when a touch ends
         * @param pressed the child's pressed state, false when a touch ends
         * @param direction 0 for the first child, 1 for the last child, 2 when a touch ends
         */
        void onPressedStateChanged(View child, boolean pressed, int direction);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public void setOnEdgeChildStateChangedListener(OnEdgeChildStateChangedListener listener) {
        mOnEdgeChildStateChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mMaxWidth > 0 && (mode == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(widthMeasureSpec) > mMaxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        final int count = getChildCount();
        if (mOnEdgeChildStateChangedListener == null || count == 0) {
            return;
        }
        if (child == getChildAt(0)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(child, child.isPressed(), 0);
        }
        if (child == getChildAt(count - 1)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(child, child.isPressed(), 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final boolean handled = super.dispatchTouchEvent(event);
        final int action = event.getActionMasked();
        if (mOnEdgeChildStateChangedListener != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mOnEdgeChildStateChangedListener.onPressedStateChanged(null, false, 2);
        }
        return handled;
    }
}
