/*
 * Writes debug log lines of the form "class;method;message" under one fixed tag; log_debug passes
 * them on only when DEBUG is set, which it is here.
 */
package xui.content.res;

import android.util.Log;

public class XuiAppIconThemeLog {

    private static final String TAG = "XuiAppIconTheme";
    
    public static final boolean DEBUG = true;
    
    public static final void log(String className, String methodName, String msg) {
        Log.d(TAG, className + ";" + methodName + ";" + msg);
    }
    
    public static final void log_debug(String className, String methodName, String msg) {
        if (DEBUG) {
            log(className, methodName, msg);
        }
    }
    
}
