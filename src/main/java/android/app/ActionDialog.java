/*
 * Builds a dialog whose layout is handed to an ActionController created with the dialog and its
 * window. The Builder only stores a negative button and a custom view. create() passes them to the
 * controller, and installContent runs later, in onCreate, so those settings are in place before
 * the content is laid out.
 */
package android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.android.internal.app.ActionController;

/**
 * The device's action dialog: its content is laid out by {@link ActionController}, with the
 * buttons below it.
 */
public class ActionDialog extends Dialog {

    private final ActionController mAction;

    ActionDialog(Context context) {
        super(context);
        // Built from getContext(), the context the Dialog constructor kept, rather than from the
        // raw argument.
        mAction = new ActionController(getContext(), this, getWindow(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction.installContent();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private View mView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            // The text is resolved here, so a bad resource id fails at this call and not at
            // create().
            mNegativeButtonText = mContext.getText(textId);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public ActionDialog create() {
            final ActionDialog dialog = new ActionDialog(mContext);
            if (mNegativeButtonText != null) {
                dialog.mAction.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null);
            }
            if (mView != null) {
                dialog.mAction.setView(mView);
            }
            return dialog;
        }
    }
}
