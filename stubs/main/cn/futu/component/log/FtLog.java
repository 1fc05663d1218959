// Stand-in for the app's logging library, which can't be had here: it writes to android.util.Log.
package cn.futu.component.log;

import android.util.Log;

public final class FtLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
