/*
 * Aliases for the string resources used by pages, the agreement dialog, toasts and the
 * demo-account response. The agreement message comes in a full and a brief form, and each of the
 * three agreements has its own name and title. The tests compare toast texts and tap labels by the
 * English values these resolve to, so changing that wording breaks them.
 */
package res;

import app.token.R;

public final class Strings {
    public static final int agreementDialogTitle = R.string.agreement_dialog_title;
    public static final int agreementMessageFull = R.string.agreement_message_full;
    public static final int agreementMessageBrief = R.string.agreement_message_brief;
    public static final int firstAgreementName = R.string.first_agreement_name;
    public static final int firstAgreementTitle = R.string.first_agreement_title;
    public static final int secondAgreementName = R.string.second_agreement_name;
    public static final int secondAgreementTitle = R.string.second_agreement_title;
    public static final int thirdAgreementName = R.string.third_agreement_name;
    public static final int thirdAgreementTitle = R.string.third_agreement_title;
    public static final int agreementAccept = R.string.agreement_accept;
    public static final int agreementDecline = R.string.agreement_decline;
    public static final int tokenBindFailed = R.string.token_bind_failed;
    public static final int tokenBindCountLimit = R.string.token_bind_count_limit;
    public static final int tokenBindSuccess = R.string.token_bind_success;
    public static final int mockAccountNoToken = R.string.mock_account_no_token;
    public static final int qrInvalid = R.string.qr_invalid;
}
