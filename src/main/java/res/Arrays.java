/*
 * Alias for the resource that lists demo account ids.
 */
package res;

import app.token.R;

public final class Arrays {
    public static final int mockAccounts = R.array.mock_accounts;
}
