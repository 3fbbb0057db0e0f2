/*
 * Stand-in for the device framework's additions to AlertController, which the stock one under
 * Robolectric lacks or keeps private. It only declares the fields that ActionController sets and
 * reads; the stock AlertController lays the dialog out with its own layout.
 */
package com.android.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

public class AlertControllerEx extends AlertController {

    protected int mAlertDialogLayout;
    protected int mListItemLayout;
    protected int mTitleMinHeight;
    protected int mTitleOnlyMaxLines;
    protected int mTitleOnlyGravity;
    protected int mTitleOnlyVerticalPadding;
    protected int mMessageViewPaddingWidth;
    protected int mMessageViewPaddingHeight;
    protected int mTitleExtraPadding;
    protected int mCustomizedViewTitlePadding;
    protected boolean mMessageTitle;
    protected TextView mTitleView;
    protected CharSequence mTitle;

    protected AlertControllerEx(Context context, DialogInterface di, Window window) {
        super(context, di, window);
    }
}
