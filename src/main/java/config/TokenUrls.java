/*
 * Builds every server address once, at class load, from the token.server system property; setting
 * the property after this class has loaded changes nothing.
 */
package config;

import java.util.Locale;

public final class TokenUrls {
    // The one setting: the token server's address, system property token.server.
    public static final String server = System.getProperty("token.server", "http://localhost:8090");
    public static final String bindTokenUrl = server + "/token/bind";
    public static final String checkTokenUrl = server + "/token/check";
    public static final String agreementUrl = server + "/agreement?id=";
    public static final String tradeTokenUrlPrefix = (server + "/tradetoken").toLowerCase(Locale.ROOT);
    public static final String tradeTokenSchemePrefix = "tradetoken://bind";
}
