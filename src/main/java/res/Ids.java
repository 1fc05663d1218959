/*
 * Short names for the view ids used by pages, dialogs and tests; each one re-exports the generated
 * resource id, so a renamed layout id needs changing only here.
 */
package res;

import app.token.R;

public final class Ids {
    public static final int agreementMessage = R.id.agreement_message;
    public static final int extendedBlock = R.id.extended_block;
    public static final int qrText = R.id.qr_text;
    public static final int scanButton = R.id.scan_button;
    public static final int nickname = R.id.nickname;
    public static final int uid = R.id.uid;
    public static final int bindButton = R.id.bind_button;
}
