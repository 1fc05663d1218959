/*
 * Immutable pair of a user id and the token id bound to it; the tests pass lists of these to a
 * token validity check.
 */
package cn.futu.core.db.cacheable;

public final class TokenExtraInfoCacheable {
    private final String uid;
    private final String tokenId;

    public TokenExtraInfoCacheable(String uid, String tokenId) {
        this.uid = uid;
        this.tokenId = tokenId;
    }

    public String getUid() {
        return uid;
    }

    public String getTokenId() {
        return tokenId;
    }
}
