/*
 * Recognises demo accounts by an exact match against a string-array resource, and builds the
 * canned response their bind receives instead of a network reply.
 */
package request;

import common.ResUtils;

import net.HttpResponse;

import org.json.JSONObject;

import res.Arrays;
import res.Strings;

// Demo accounts bind no token: their bind gets this failure with no network, code -4.
public final class MockAccounts {
    public static boolean isMock(String uid) {
        for (String id : ResUtils.getContext().getResources().getStringArray(Arrays.mockAccounts)) {
            if (id.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public static HttpResponse mockResponse() {
        HttpResponse response = new HttpResponse();
        response.statusCode = 200;
        // quote escapes the localized message, so the body is valid JSON of the form
        // {"error":{"error_code":-4,"error_msg":"..."}} whatever the text contains.
        response.body = "{\"error\":{\"error_code\":-4,\"error_msg\":" + JSONObject.quote(ResUtils.getString(Strings.mockAccountNoToken)) + "}}";
        return response;
    }
}
