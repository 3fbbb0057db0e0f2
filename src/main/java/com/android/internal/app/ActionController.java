/*
 * Loads dialog layout, list layout, sizes and title styling from the ActionDialog styled
 * attributes, then restyles a message-style title after the base class has installed the content.
 * The title is measured at a fixed width, and its gravity and minimum height depend on whether it
 * wraps. installContent relies on the fields the constructor fills, so the constructor's attribute
 * reads must happen first.
 */
package com.android.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.internal.res.R;

public class ActionController extends AlertControllerEx {

    private Context mContext;

    private int mMessageTitleTextAppearance;
    private int mMessageTitleWidth;
    private int mTwoLinesMessageTitleHeight;

    public ActionController(Context context, DialogInterface di, Window window, boolean alertControllerTopButton) {
        super(context, di, window);
        mContext = context;
        // Each attribute is read by its index in R.styleable.ActionDialog, with a fallback for
        // when the theme leaves it unset; the dimension fallbacks are 0 pixels.
        final TypedArray typedArray = context.obtainStyledAttributes(
                null, R.styleable.ActionDialog, R.attr.actionDialogStyle, 0);
        // The flag only picks which attribute supplies the dialog layout; both fall back to
        // action_dialog.
        if (alertControllerTopButton) {
            mAlertDialogLayout = typedArray.getResourceId(13,
                    R.layout.action_dialog);
        } else {
            mAlertDialogLayout = typedArray.getResourceId(0,
                    R.layout.action_dialog);
        }
        mListItemLayout = typedArray.getResourceId(4,
                R.layout.select_dialog_item_center_alignment);
        mTitleMinHeight = typedArray.getDimensionPixelSize(5, 0);
        mTitleOnlyMaxLines = typedArray.getInt(10, 1);
        mTitleOnlyGravity = typedArray.getInt(12, Gravity.CENTER);
        mTitleOnlyVerticalPadding = typedArray.getDimensionPixelSize(11, 0);
        mMessageViewPaddingWidth = typedArray.getDimensionPixelSize(6, 0);
        mMessageViewPaddingHeight = typedArray.getDimensionPixelSize(7, 0);
        mTitleExtraPadding = typedArray.getDimensionPixelSize(8, 0);
        mMessageTitleTextAppearance = typedArray.getResourceId(15, 0); 
        mMessageTitleWidth = typedArray.getDimensionPixelSize(16, 0);
        mCustomizedViewTitlePadding = typedArray.getDimensionPixelSize(9, 0);
        mTwoLinesMessageTitleHeight = typedArray.getDimensionPixelSize(14, 0);
        // The array is recycled after the last read and must not be used afterward.
        typedArray.recycle();
    }

    @Override
    public void installContent() {
        super.installContent();
        // Only message-style titles with an existing title view are adjusted; other dialogs keep
        // the base layout.
        if (mMessageTitle && mTitleView != null) {
            mTitleView.setTextAppearance(mContext, mMessageTitleTextAppearance);
            // The measurement uses the paint after setTextAppearance, so the new text size decides
            // wrapping; it wraps at mMessageTitleWidth with no extra line spacing.
            StaticLayout staticLayout = new StaticLayout(mTitle, mTitleView.getPaint(), mMessageTitleWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            LinearLayout titleTemplate = (LinearLayout) mTitleView.getParent();
            if (titleTemplate != null) {
                LinearLayout topPanel = (LinearLayout) titleTemplate.getParent();
                if (topPanel != null) {
                    // Only the top and bottom padding of the grandparent panel is cleared; left
                    // and right are kept.
                    topPanel.setPadding(topPanel.getPaddingLeft(), 0, topPanel.getPaddingRight(), 0);
                }
            }
            // A title that wraps to two or more lines at that width is start-aligned with the
            // two-line minimum height; a one-line title is centered with mTitleMinHeight.
            if (staticLayout.getLineCount() > 1) {
                mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mTitleView.setMinHeight(mTwoLinesMessageTitleHeight);
            } else {
                mTitleView.setGravity(Gravity.CENTER);
                mTitleView.setMinHeight(mTitleMinHeight);
            }
            // Display is capped at two lines whatever the measured line count.
            mTitleView.setMaxLines(2);
        }
    }
}
