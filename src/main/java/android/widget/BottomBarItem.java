/*
 * Shows a tab-like item built from an inflated layout holding an image and a label, and keeps its
 * own selected flag, mSelected, apart from the view's selected state. Touches reach it through the
 * package-private handleTouchEvent and cancelTouch: a down shows the pressed look, leaving the
 * bounds or a cancel takes that look back unless the item is selected, and an up inside after a
 * down selects it through setFocusState. setFocusState plays a scale animation and reports to the
 * OnSelectedListener, while updateFocusUI swaps the drawable state and label color. Both do
 * nothing while the view is disabled or after enableSelect(false).
 */
package android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.android.internal.res.R;

/**
 * Selection changes only through setFocusState, driven by handleTouchEvent or setFocused; the
 * listener reports it.
 */
public class BottomBarItem extends LinearLayout implements View.OnTouchListener{

    public static final int BOTTOM_BAR_ITEM_STATUS_NOT_SELECTED = 0;
    public static final int BOTTOM_BAR_ITEM_STATUS_PRE_SELECT   = 1;
    public static final int BOTTOM_BAR_ITEM_STATUS_SELECTED     = 2;

    private ImageView       mImageView;
    private TextView        mTextView;
    private LinearLayout    mContainer;
    private Drawable        mImage;
    private final Rect      mBorderRect = new Rect();
    private ColorStateList  mTextColor;
    private int             mTextDisabledColor;
    private String          mText;
    private boolean         mSelected = false;
    /**
     * Set when the pointer leaves during a gesture or on cancelTouch, and cleared only by the next
     * down, so a later up cannot select.
     */
    private boolean         mOutofBorder = false;
    private boolean         mSelectEnabled = true;
    /**
     * Makes an up count only after a down in the same gesture that did not leave the bounds.
     */
    private boolean         mReceivedTouchDown = false;
    private OnSelectedListener mOnSelectedListener;

    private final String TAG = "BottomBarItem";

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            // The case values are positions in the styleable array, so their order must match that
            // array.
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.BottomBarItem);

            // 0 means no size attribute was given, so updateTextSizeIfNoImage picks a default
            // later.
            int textSize = 0;
            final int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                final int attr = a.getIndex(i);
                switch (attr) {
                case 0: // text size
                    textSize = a.getDimensionPixelSize(attr, textSize);
                    break;
                case 1: // text color
                    mTextColor = a.getColorStateList(attr);
                    break;
                case 2: // initially selected
                    mSelected = a.getBoolean(attr, false);
                    break;
                case 3: // image
                    mImage = a.getDrawable(attr);
                    break;
                case 4: // text
                    mText = a.getString(attr);
                    break;
                }
            }
            a.recycle();

            // Must follow attribute reading: init keeps a given text color, applies mSelected to
            // the look, and creates the child views that setText and the image call below use.
            init(context);
            updateTextSizeIfNoImage(textSize);
            if (mText != null) {
                setText(mText);
            }

            if (mImage != null) {
                mImageView.setImageDrawable(mImage);
            }

            // Runs last and uses mText, so an empty text attribute still ends with the label
            // hidden.
            updateContentVisibility();
    }

    /**
     * Null hides the image but keeps the previous mImage.
     */
    public void setImageResource(Drawable image) {
        if(image != null) {
            mImage = image;
            mImageView.setImageDrawable(mImage);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    public Drawable getImageResource() {
        return mImage;
    }

    public void setText(String text) {
        if(text != null) {
            mTextView.setText(text);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Resource id 0 hides the label.
     */
    public void setText(int resId) {
        if(resId != 0) {
            mTextView.setText(resId);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    public CharSequence getText(){
        return mTextView.getText();
    }

    public void setTextColor(ColorStateList color) {
        mTextColor = color;
        // Applied at once from mSelected and the label's enabled state.
        mTextView.setTextColor(getTextColorAccordingState(mSelected, mTextView.isEnabled()));
    }

    public void setTextDisabledColor(int color) {
        // Only stored; it shows the next time the disabled color is chosen, for example through
        // setEnabled(false).
        mTextDisabledColor = color;
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    /**
     * Works on the image view's selected state, not mSelected; isFocused is what reports
     * mSelected.
     */
    public void setSelected(boolean selected) {
        if(mImageView != null) {
            mImageView.setSelected(selected);
            invalidate();
        }
    }

    public boolean isSelected() {
        if(mImageView != null) {
            return mImageView.isSelected();
        }
        return false;
    }

    public void enableSelect(boolean enable) {
        mSelectEnabled = enable;
    }

    public void setFocused(boolean focus) {
        // The look is updated before the state change; both steps are skipped while disabled or
        // after enableSelect(false).
        updateFocusUI(focus);
        setFocusState(focus);
    }

    @Override
    public boolean isFocused() {
        return mSelected;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(mImageView != null) {
            mImageView.setEnabled(enabled);
            if(mImage != null) {
               // The drawable takes the image view's new drawable state, and its current frame is
               // shown.
               mImage.setState(mImageView.getDrawableState());
               mImageView.setImageDrawable(mImage.getCurrent());
            }
        }

        if(mTextView != null) {
            mTextView.setTextColor(getTextColorAccordingState(mSelected, enabled));
            mTextView.setEnabled(enabled);
        }
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets container touches go on normally; selection is driven only through
        // handleTouchEvent.
        return false;
    }

    public interface OnSelectedListener {
        public void onSelected(BottomBarItem v, boolean selected);
    }

    public void setOnSelectedListener(OnSelectedListener l) {
        mOnSelectedListener = l;
    }

    void cancelTouch() {
        // Blocks selection on the coming up even though mReceivedTouchDown stays set.
        mOutofBorder = true;
        if(!mSelected) {
            updateFocusUI(false);
        }
    }

    /**
     * The mask strips the pointer index from the action; handled actions return true, any other
     * returns false.
     */
    boolean handleTouchEvent(View v, MotionEvent event, Rect validRect) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            {
                mOutofBorder = false;
                mReceivedTouchDown = true;
                updateFocusUI(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            {
                boolean moveOut = false;
                // Without validRect, raw screen coordinates are checked against the global visible
                // rect; with one, the event's own coordinates are checked, so validRect must be in
                // that space.
                if(validRect == null) {
                    this.getGlobalVisibleRect(mBorderRect);
                    if(!mBorderRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        moveOut = true;
                    }
                }else {
                    if(!validRect.contains((int)event.getX(),(int)event.getY())) {
                        moveOut = true;
                    }
                }

                if(moveOut) {
                    mOutofBorder = true;
                    mReceivedTouchDown = false;
                    if(!mSelected)
                        updateFocusUI(false);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            {
                mReceivedTouchDown = false;
                if(!mSelected)
                    updateFocusUI(false);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            {
                // An item that is already selected is not selected again and is not deselected
                // here; deselection only comes through setFocused(false).
                if(!mOutofBorder && !mSelected && mReceivedTouchDown) {
                    setFocusState(true);
                }
                mReceivedTouchDown = false;
            }
            break;
        default:
            return false;
        }

        return true;
    }

    private void init(Context context) {
        // Inflated with attach set to true, so the layout's views become children of this item.
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_item, this, true);
        mImageView = (ImageView) findViewById(R.id.bottombar_item_image);

        mTextView = (TextView) findViewById(R.id.bottombar_item_text);
        if(mTextColor == null) {
            mTextColor = mTextView.getTextColors();
        }
        // Always the resource color at init; setTextDisabledColor can replace it later.
        mTextDisabledColor = getResources().getColor(R.color.bottom_tabbar_item_text_disabled);

        mContainer = (LinearLayout) findViewById(R.id.bottombar_item_container);
        mContainer.setOnTouchListener(this);

        updateFocusUI(mSelected);
    }

    /**
     * Each call makes a new set that scales the image from 0.8 to 1 on both axes over 300 ms with
     * an overshoot.
     */
    private void startItemAnimation() {
        final AnimatorSet animSet = new AnimatorSet();
        final Animator scaleX = ObjectAnimator.ofFloat(mImageView, View.SCALE_X, 0.8f, 1f);
        final Animator scaleY = ObjectAnimator.ofFloat(mImageView, View.SCALE_Y, 0.8f, 1f);
        animSet.setDuration(300);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.play(scaleX).with(scaleY);
        animSet.start();
    }

    private void updateContentVisibility() {
        if(mText != null && mText.length() != 0) {
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }

        if(mImage == null) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Disabled wins over focused. The focused color comes from the state_focused entry, and 0 is
     * returned only if no entry of the list matches; mTextColor must be non-null, which init
     * ensures.
     */
    private int getTextColorAccordingState(boolean focused, boolean enabled) {
        if(!enabled) {
            return mTextDisabledColor;
        }else if(focused) {
            return mTextColor.getColorForState(new int[]{android.R.attr.state_focused}, 0);
        }else {
            return mTextColor.getDefaultColor();
        }
    }

    /**
     * Animates and notifies even when focus equals the current value, so setFocused(true) on a
     * selected item reports again.
     */
    private void setFocusState(boolean focus) {
        if(isEnabled() && mSelectEnabled) {
            mSelected = focus;
            startItemAnimation();
            if(mOnSelectedListener != null) {
                mOnSelectedListener.onSelected(this, mSelected);
            }
        }
    }

    /**
     * Focus shows the drawable's pressed state and otherwise its enabled state; the label color
     * changes only when mText is set.
     */
    private void updateFocusUI(boolean focus) {
        if(isEnabled() && mSelectEnabled) {
            if(mImage != null) {
               if(focus) {
                   mImage.setState(new int[]{android.R.attr.state_pressed});
               }else {
                   mImage.setState(new int[]{android.R.attr.state_enabled});
               }
               mImageView.setImageDrawable(mImage.getCurrent());
            }

            if(mText != null) {
               mTextView.setTextColor(getTextColorAccordingState(focus,true));
            }

            invalidate();
        }
    }

    private void updateTextSizeIfNoImage(int textSize) {
        // Only when no size attribute was given: without an image the larger size is used.
        if(textSize == 0) {
            int pixelSize;
            if(mImage == null) {
                pixelSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_text_size_large);
            }else {
                pixelSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_text_size);
            }
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        }
    }
}
