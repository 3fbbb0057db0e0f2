package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.res.R;

/**
 * It extends from {@link LinearLayout}.
 */
public class SlideLinearLayoutEx extends LinearLayout {
    private final String TAG = "SlideLinearLayoutEx";
    private SlideLinearLayout mSlideLayout;
    private boolean mLeftImagePressed;
    private boolean mRightImagePressed;

    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private Drawable mLeftImage;
    private Drawable mRightImage;
    private int mMaxWidth;

    /**
     * Simple constructor to use when creating a widget from code.
     *
     * @param context
     *            The Context the widget is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public SlideLinearLayoutEx(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a SlideLinearLayoutEx from XML. This is called when a
     * widget is being constructed from an XML file, supplying attributes that
     * were specified in the XML file. This version uses the slideLinearLayoutStyle
     * theme attribute as default style.
     * <p>
     * <p>The method onFinishInflate() will be called after all children have been
     * added to this class.</p>
     *
     * @param context
     *            The Context the widget is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public SlideLinearLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slideLinearLayoutStyle);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating.
     * <p>
     * <p>The method onFinishInflate() will be called after all children have been
     * added to this class.</p>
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
    public SlideLinearLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating.
     * <p>
     * <p>The method onFinishInflate() will be called after all children have been
     * added to this class.</p>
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
    public SlideLinearLayoutEx(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.slideLinearLayoutEx, defStyle, defStyleRes);
        // layout to inflate into this view
        int id = attributes.getResourceId(0, 0);
        // Resource id 0 means no layout. The inflate runs while mSlideLayout is still null, so its
        // views are added to this layout itself, and init() needs the ids it looks up there.
        if (id > 0) {
            LayoutInflater.from(context).inflate(id, this, true);
        }

        mMaxWidth = attributes.getDimensionPixelSize(1, 0);

        mLeftImage = attributes.getDrawable(2);
        mRightImage = attributes.getDrawable(3);
        attributes.recycle();
        // Called last. From here on every addView, including the children of this view's XML tag
        // that are added after the constructor, goes into mSlideLayout.
        init(context);
    }

    /**
     * Set drawable of left image.
     *
     * @param left
     *            drawable of left image.
     */
    public void setLeftImage(Drawable left) {
        // Only stored. The image view shows it at the next change of pressed state.
        mLeftImage = left;
    }

    /**
     * Set drawable of right image.
     *
     * @param right
     *            drawable of right image.
     */
    public void setRightImage(Drawable right) {
        mRightImage = right;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, index, params);
        } else {
            // The base addView overloads funnel into this one, so every add made before init()
            // ends here. addViewInLayout does not request a layout pass.
            super.addViewInLayout(child, index, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    /**
     * initialize view.
     */
    private void init(Context context) {
        // The inflated layout must provide slideLayout and both image views; otherwise these are
        // null and init() throws below.
        mSlideLayout = (SlideLinearLayout) findViewById(R.id.slideLayout);
        mLeftImageView = (ImageView) findViewById(R.id.slide_left_drawable);
        // A drawable from the attributes wins; the image view's own drawable is only the fallback.
        if (mLeftImage == null) {
            mLeftImage = mLeftImageView.getDrawable();
        }

        mRightImageView = (ImageView) findViewById(R.id.slide_right_drawable);
        if (mRightImage == null) {
            mRightImage = mRightImageView.getDrawable();
        }

        // 0 keeps the slide layout's own maximum width.
        if (mMaxWidth > 0) {
            mSlideLayout.setMaxWidth(mMaxWidth);
        }

        mSlideLayout.setOnEdgeChildStateChangedListener(new SlideLinearLayout.OnEdgeChildStateChangedListener() {
            @Override
            public void onPressedStateChanged(View child, boolean pressed, int direction) {
                // Images are redrawn only when the pressed state actually changes; other direction
                // values are ignored.
                switch (direction) {
                case 0:
                    // left edge
                    if (pressed != mLeftImagePressed) {
                        mLeftImagePressed = pressed;
                        updateImageView(mLeftImageView, mLeftImage, mLeftImagePressed);
                    }
                    break;
                case 1:
                    // right edge
                    if (pressed != mRightImagePressed) {
                        mRightImagePressed = pressed;
                        updateImageView(mRightImageView, mRightImage, mRightImagePressed);
                    }
                    break;
                case 2:
                    // reset both images
                    mLeftImagePressed = false;
                    mRightImagePressed = false;
                    updateImageView(mLeftImageView, mLeftImage, mLeftImagePressed);
                    updateImageView(mRightImageView, mRightImage, mRightImagePressed);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * update view state.
     */
    private void updateImageView(ImageView view, Drawable drawable, boolean pressed) {
        // A null drawable leaves the image view as it was.
        if (drawable != null) {
            if (pressed) {
                // setState replaces the whole state set, so a pressed drawable is not also in the
                // enabled state.
                drawable.setState(new int[] { android.R.attr.state_pressed });
            } else {
                drawable.setState(new int[] { android.R.attr.state_enabled });
            }
            // getCurrent() gives the part picked for that state, such as one child of a state
            // list, so the image view holds that part rather than the state-aware drawable.
            view.setImageDrawable(drawable.getCurrent());
        }
    }
}
