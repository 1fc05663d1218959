/*
 * Asks the server which locally known tokens are no longer valid and broadcasts the answer as a
 * TokenEvent built with 1 through EventPoster. checkTokenValid sends one JSON array of uid and
 * token_id pairs as the request body. The callback fills errCode and errMsg, and, when a result
 * array is present, data with the uid and token_id pairs the server marks invalid. An event is
 * posted for every response, including null and non-200 ones, which keep errCode -1.
 */
package app.token;

import request.TokenRequester;

import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

import android.text.TextUtils;

import androidx.core.util.Pair;

import cn.futu.component.log.FtLog;
import cn.futu.core.db.cacheable.TokenExtraInfoCacheable;

import event.TokenEvent;

import java.util.ArrayList;
import java.util.List;

import tools.NumberTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.TokenUrls;

import util.EventPoster;
import util.RequestUtils;

/**
 * Token 请求助手类
 */
public class TokenRequestHelper {

    private static final String TAG = "TokenRequestHelper";

    /**
     * 检测是否过期
     * @param tokenList 本地tokenList
     */
    public void checkTokenValid(List<TokenExtraInfoCacheable> tokenList) {
        FtLog.i(TAG, "checkTokenValid");
        // A null or empty list sends nothing and posts no event.
        if (tokenList == null || tokenList.isEmpty()) {
            return;
        }
        HttpRequest req = new HttpRequest();
        req.url = HttpRequest.buildUrl(TokenUrls.checkTokenUrl, null);
        req.headers = RequestUtils.buildHeaders();
        JSONArray paramArray = new JSONArray();
        for (TokenExtraInfoCacheable info : tokenList) {
            JSONObject params = new JSONObject();
            try {
                // A uid that NumberTools cannot parse is sent as 0. A JSONException only skips the
                // rest of that entry, and the partial entry is still added.
                params.put("uid", NumberTools.parseLong(info.getUid(), 0L));
                params.put("token_id", info.getTokenId());
            } catch (JSONException e) {
                FtLog.e(TAG, "checkTokenValid: " + e);
            }
            paramArray.put(params);
        }
        req.body = paramArray.toString();
        FtLog.i(TAG, "checkTokenValid -> [" + req.body + "]");
        TokenRequester.INSTANCE.send(TokenUrls.checkTokenUrl, req, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                TokenEvent event = new TokenEvent(1);
                // -1 stays for a null response, a non-200 status or an unparsable body. A 200
                // response without an error object sets 0.
                event.errCode = -1;
                if (response == null) {
                    FtLog.w(TAG, "checkTokenValid: response is null");
                } else if (response.statusCode == 200) {
                    try {
                        JSONObject body = new JSONObject(response.body);
                        JSONObject error = body.optJSONObject("error");
                        if (error != null) {
                            // If error_code is missing, the -1 default is kept.
                            event.errCode = error.optInt("error_code", event.errCode);
                            event.errMsg = error.optString("error_msg");
                            FtLog.i(TAG, "checkTokenValid: errCode = " + event.errCode + ", errMsg = " + event.errMsg);
                        } else {
                            event.errCode = 0;
                            event.errMsg = null;
                        }
                        // data is set only when a "result" array is present.
                        JSONArray result = body.optJSONArray("result");
                        if (result != null) {
                            List<Pair<String, String>> expiredList = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject data = result.getJSONObject(i);
                                // token_valid:1 token有效；0 token无效； 缺省即有效
                                int valid = data.optInt("token_valid", 1);
                                if (valid == 0) {
                                    long uid = data.optLong("uid", 0);
                                    String tokenId = data.optString("token_id", "");
                                    if (uid > 0 && !TextUtils.isEmpty(tokenId)) {
                                        expiredList.add(new Pair<>(String.valueOf(uid), tokenId));
                                        FtLog.i(TAG, "checkTokenValid: expired uid " + uid);
                                    }
                                }
                            }
                            event.data = expiredList;
                        }
                    } catch (JSONException e) {
                        FtLog.w(TAG, "checkTokenValid: " + e);
                    }
                } else {
                    FtLog.w(TAG, "checkTokenValid: HttpStatusCode = " + response.statusCode);
                }
                EventPoster.post(event);
            }
        });
    }
}
