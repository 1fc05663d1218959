/*
 * Single host activity that shows one page: the fragment class named by extra_page, or the scanner
 * when none is given, with extra_args as its arguments.
 */
package ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import page.QrScanFragment;

public class HostActivity extends Activity {
    public static final String EXTRA_PAGE = "extra_page";
    public static final String EXTRA_ARGS = "extra_args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the page itself, so adding another would
        // stack a duplicate on top.
        if (savedInstanceState != null) {
            return;
        }
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        Fragment fragment = Fragment.instantiate(this, page != null ? page : QrScanFragment.class.getName(), getIntent().getBundleExtra(EXTRA_ARGS));
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
