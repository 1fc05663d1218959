/*
 * Alias for the theme applied to the agreement dialog.
 */
package res;

import app.token.R;

public final class Styles {
    public static final int agreementDialogTheme = R.style.AgreementDialogTheme;
}
