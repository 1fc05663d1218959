/*
 * Hands the application context to ResUtils before any activity or service runs.
 */
package app.token;

import android.app.Application;

import common.ResUtils;

public class TokenApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ResUtils.init(this);
    }
}
