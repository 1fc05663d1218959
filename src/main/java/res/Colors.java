/*
 * Aliases for the link and negative-button color resources.
 */
package res;

import app.token.R;

public final class Colors {
    public static final int linkColor = R.color.link_color;
    public static final int negativeButtonColor = R.color.negative_button_color;
}
