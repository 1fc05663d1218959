/*
 * Opens pages and agreement links. A page goes to a new HostActivity through an explicit intent
 * that names the fragment class. A web page leaves the app as a view intent for the agreement URL,
 * with its title in the extras.
 */
package util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import common.ResUtils;

import config.TokenUrls;

import ui.HostActivity;
import ui.HostFragment;

public final class Navigator {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    public static void startFragment(Class<? extends HostFragment> page, HostFragment host, Bundle args) {
        Intent intent = new Intent(host.getContext(), HostActivity.class).putExtra(HostActivity.EXTRA_PAGE, page.getName());
        host.startActivity(intent.putExtra(HostActivity.EXTRA_ARGS, args));
    }

    public static Bundle buildWebArgs(String agreementId, int titleRes) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, TokenUrls.agreementUrl + agreementId);
        bundle.putString(EXTRA_TITLE, ResUtils.getString(titleRes));
        return bundle;
    }

    public static void openWeb(HostFragment host, Bundle bundle) {
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString(EXTRA_URL))).putExtras(bundle));
    }
}
