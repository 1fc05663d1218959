/*
 * Base page that adds main-looper posting and a finish that closes the hosting activity; finish
 * does nothing once the page is detached.
 */
package ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

public class HostFragment extends Fragment {
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
