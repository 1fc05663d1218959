/*
 * Aliases for the agreement dialog, scanner page and bind page layouts.
 */
package res;

import app.token.R;

public final class Layouts {
    public static final int dialogAgreement = R.layout.dialog_agreement;
    public static final int pageScan = R.layout.page_scan;
    public static final int pageBind = R.layout.page_bind;
}
