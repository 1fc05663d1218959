/*
 * Binds a token for a user id. It checks a local seed limit, then sends device details and the
 * public key to the bind endpoint. The returned seed is decrypted through keyStore and stored with
 * its token id. startBind runs inside a TaskExecutor job and fails with -998 once the stored seed
 * count reaches maxSeedCount; otherwise it calls requestTokenBind, whose callback reports success
 * or a failure code to a BindResultListener. handleQRCodeResult turns a scanned string into user
 * id, nickname and signature and opens TokenBindFragment with them. One lazily built instance owns
 * the key pair used for every bind.
 */
package app.token;

import pattern.LazySingleton;

import android.os.Bundle;
import android.text.TextUtils;

import cn.futu.component.log.FtLog;

import common.ResUtils;

import config.TokenUrls;

import crypto.KeyPairManager;

import db.TokenDbService;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.JSONException;
import org.json.JSONObject;

import page.QrScanFragment;
import page.TokenBindFragment;

import request.MockAccounts;
import request.TokenRequester;

import res.Strings;

import task.Task;
import task.TaskExecutor;

import tools.DeviceInfo;
import tools.Hashes;
import tools.TextTools;
import tools.Toasts;

import ui.HostFragment;

import util.Navigator;
import util.RequestUtils;

public final class TokenBindHelper {

    private static final String TAG = "TokenBindHelper";

    /**
     * Upper bound on stored seeds, checked by startBind and formatted into its limit message. It
     * is fixed at 5 in the constructor.
     */
    private final int maxSeedCount;
    /**
     * Lazy holder, so the key pair is generated on the first getInstance call and not at class
     * load. create ignores its input, so getInstance passes null.
     */
    private final static LazySingleton<TokenBindHelper, Void> instanceHolder = new LazySingleton<TokenBindHelper, Void>() {
        @Override
        protected TokenBindHelper create(Void input) {
            return new TokenBindHelper();
        }
    };
    /**
     * Supplies the public key sent with each bind request and the decrypt step that turns the
     * returned token_seed into the stored seed. It is created once per instance, in the
     * constructor.
     */
    private KeyPairManager keyStore;


    /**
     * Argument-free callbacks that BindResultHandler forwards to after its own toast and logging.
     */
    public interface BindActionListener {
        void onBindFailed();

        void onBindSuccess();
    }


    /**
     * 绑定结果回调
     */
    public static abstract class BindResultListener {
        // 绑定成功回调
        public abstract void onBindSuccess();

        /**
         * 绑定失败回调
         *
         * @param fromQrSource 是否是扫码后的流程
         */
        public abstract void onBindFailed(int errorCode, String errorMsg, boolean fromQrSource);
    }

    /**
     * Both fields may be null, and each use checks them before calling.
     */
    public static class BindResultHandler extends BindResultListener {
        private HostFragment host;
        private BindActionListener actionListener;

        public BindResultHandler(HostFragment host, BindActionListener actionListener) {
            this.host = host;
            this.actionListener = actionListener;
        }

        @Override
        public void onBindFailed(int errorCode, String errorMsg, boolean fromQrSource) {
            // A code of 0 counts as no error: there is no toast and actionListener is not told.
            if (errorCode != 0) {
                Toasts.show(ResUtils.getContext(), errorMsg);
                FtLog.w(TAG, "processErrorCode --> errorCode : " + errorCode + " errorMsg : " + errorMsg);
                if (null != actionListener) {
                    actionListener.onBindFailed();
                }
                // Only failures from the scan flow go back to scanning, and never for code -4.
                // startBind's limit failure always passes false, so it never reopens the scan
                // page. Any other nonzero code that comes from a scan does reopen it.
                boolean needReenterScan = fromQrSource && errorCode != -4;
                if (needReenterScan && host != null) {
                    // The page switch runs in a runnable posted to the host, not directly here,
                    // because startBind can reach this callback from inside its TaskExecutor job.
                    host.post(new Runnable() {
                        @Override
                        public void run() {
                            // 重新扫码进入二维码页面
                            Navigator.startFragment(QrScanFragment.class, host, null);
                            // The scan page is started before this host finishes, so the scan page
                            // takes its place.
                            host.finish();
                        }
                    });
                }
            } else {
                FtLog.w(TAG, "processErrorCode --> errorCode.0.success");
            }
        }

        @Override
        public void onBindSuccess() {
            if (null != actionListener) {
                actionListener.onBindSuccess();
            }
        }
    }

    /**
     * 获取单例
     */
    public static TokenBindHelper getInstance() {
        return instanceHolder.get(null);
    }

    // -------------------------------------------------
    private String encodePublicKey() {
        // Writes the key's encoded bytes as a PEM block labelled PUBLIC KEY. The whole PEM text,
        // header lines included, is then Base64-encoded, so it travels as a single query value. An
        // IOException is only logged; if nothing was written, null is returned and goes into the
        // request unchanged.
        StringWriter strWriter = new StringWriter();
        PemWriter pemWriter = new PemWriter(strWriter);
        try {
            PemObject pemObj = new PemObject("PUBLIC KEY", keyStore.publicKey.getEncoded());
            pemWriter.writeObject(pemObj);
            pemWriter.flush();
            // close also closes the StringWriter, which has no effect on it, so toString still
            // returns the written text.
            pemWriter.close();
        } catch (IOException e) {
            FtLog.w(TAG, "IOException");
            e.printStackTrace();
        }

        String str = strWriter.toString();
        if (TextUtils.isEmpty(str)) {
            FtLog.w(TAG, "writer.toString is empty");
            return null;
        }
        byte[] bytes = str.getBytes();
        return Base64.toBase64String(bytes);
    }

    /**
     * Generating the key runs during construction, so the first getInstance call bears its cost.
     */
    private TokenBindHelper() {
        maxSeedCount = 5;
        initKeyStore();
    }

    /**
     * 密钥管理类初始化
     */
    private void initKeyStore() {
        keyStore = new KeyPairManager();
        keyStore.generate();
    }

    /**
     * Every value goes into the URL as a query parameter. vendor_id is a digest of the OS version
     * joined with the device type. qrcode_sig_source is "1" for a scan and "2" otherwise.
     */
    private void requestTokenBind(BindResultListener bindListener, String niuniuId, String qrcodeSig, boolean fromQrSource) {
        HttpRequest request = new HttpRequest();
        Bundle extraInfo = new Bundle();
        extraInfo.putString("uid", niuniuId);
        extraInfo.putString("os_ver", String.valueOf(DeviceInfo.getOsVersion()));
        extraInfo.putString("device_type", DeviceInfo.getDeviceType());
        extraInfo.putString("vendor_id", Hashes.digest(DeviceInfo.getOsVersion() + DeviceInfo.getDeviceType()));
        extraInfo.putString("public_key", encodePublicKey());
        extraInfo.putString("qrcode_sig", qrcodeSig);
        extraInfo.putString("qrcode_sig_source", fromQrSource ? "1" : "2");
        request.url = HttpRequest.buildUrl(TokenUrls.bindTokenUrl, extraInfo);
        request.headers = RequestUtils.buildHeaders();

        HttpResponse requestMsg;
        // For ids that MockAccounts recognises, a canned response replaces the real message, and
        // the same callback handles both.
        if (MockAccounts.isMock(niuniuId)) {
            requestMsg = MockAccounts.mockResponse();
        } else {
            requestMsg = HttpClient.getInstance().createMessage(request);
        }
        TokenRequester.INSTANCE.sendWithMessage(TokenUrls.bindTokenUrl, request, requestMsg, extraInfo, new HttpClient.Callback() {
            @Override
            public void onResponse(HttpResponse responseMsg) {
                // Success needs a JSON body, a result object, a nonempty token_seed that decrypts
                // to a nonempty seed, and addSeed returning a positive count. token_id is saved
                // only when present, and success is reported even without it. Every path that does
                // not return early falls through to the generic -999 failure at the end.
                if (responseMsg != null) {
                    FtLog.i(TAG, "requestTokenBind --> responseMsg != null");
                    if (null != responseMsg.body) {
                        FtLog.i(TAG, "onResponse not null");
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseMsg.body);
                        } catch (JSONException e) {
                            FtLog.w(TAG, "onBindConfirmClick --> JSOException RESULT : " + responseMsg.body + " --> exception : " + e);
                            e.printStackTrace();
                        }
                        if (json != null) {
                            JSONObject result = json.optJSONObject("result");
                            if (result != null) {
                                String tokenSeedStr = result.optString("token_seed");
                                String seed = KeyPairManager.toSeedString(keyStore.decrypt(tokenSeedStr));
                                // Both the encrypted and the decrypted string must be nonempty
                                // before anything is stored.
                                if (!TextUtils.isEmpty(tokenSeedStr) && !TextUtils.isEmpty(seed)) {
                                    // 存储种子
                                    int insertResult = TokenDbService.addSeed(niuniuId, seed);
                                    if (insertResult > 0) {
                                        // 存储tokenId
                                        String tokenId = result.optString("token_id");
                                        if (!TextUtils.isEmpty(tokenId)) {
                                            FtLog.i(TAG, "requestTokenBind: " + niuniuId + " - " + tokenId);
                                            TokenDbService.saveTokenId(niuniuId, tokenId);
                                        }
                                        if (bindListener != null) {
                                            bindListener.onBindSuccess();
                                        }
                                        return;
                                    } else {
                                        FtLog.w(TAG, "onResponse --> TokenDbService.addSeed(niuniuId, seed) !> 0");
                                    }
                                } else {
                                    FtLog.w(TAG, "onResponse --> TextUtils.isEmpty(tokenSeedStr) || TextUtils.isEmpty(seed)");
                                }
                            } else {
                                // With no result object, the error object is read instead. A
                                // nonempty error_code is parsed to an int and passed on with
                                // error_msg. For example, an error_code of "-4" from a scan
                                // reaches BindResultHandler as -4 and does not reopen scanning. An
                                // error object without error_code falls through to -999.
                                JSONObject errorJson = json.optJSONObject("error");
                                if (errorJson != null) {
                                    String errorCode = errorJson.optString("error_code");
                                    String errorMsg = errorJson.optString("error_msg");
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        int errCode = Integer.parseInt(errorCode);
                                        if (bindListener != null) {
                                            bindListener.onBindFailed(errCode, errorMsg, fromQrSource);
                                        }
                                        return;
                                    }
                                } else {
                                    FtLog.w(TAG, "onResponse --> errorJson == null");
                                }
                            }
                        }
                    }
                }
                // Reached after a null response, a null body, unparsable JSON, a failed seed check
                // or store, or a missing error code. It reports -999 with the generic bind-failed
                // text.
                if (bindListener != null) {
                    bindListener.onBindFailed(-999, ResUtils.getString(Strings.tokenBindFailed), fromQrSource);
                }
            }
        });
    }

    /**
     * 开始业务层绑定流程
     *
     * @param bindResultListener 绑定结果回调
     * @param niuniuId           uid
     * @param qrcodeSig          用于提供维码场景使用的二维码的签名
     * @param fromQrSource       是否是扫码后的流程
     */
    public void startBind(BindResultListener bindResultListener,
                          String niuniuId, String qrcodeSig, boolean fromQrSource) {
        // The seed count and the request both run inside a TaskExecutor job, so the listener may
        // be invoked off the caller's thread, either from the job or from the HTTP callback.
        TaskExecutor.getInstance().submit(new Task.Job() {
            @Override
            public Object run(Task.JobContext jobContext) {
                // For example, with 5 seeds stored, 5 >= 5 rejects with -998 and the limit text
                // formatted with 5. fromQrSource is passed as false here whatever the caller gave,
                // so BindResultHandler never reopens scanning for this case.
                if (TokenDbService.getSeedCount() >= maxSeedCount) {
                    if (bindResultListener != null) {
                        bindResultListener.onBindFailed(-998, String.format(ResUtils.getString(Strings.tokenBindCountLimit), maxSeedCount), false);
                    }
                } else {
                    requestTokenBind(bindResultListener, niuniuId, qrcodeSig, fromQrSource);
                }
                return null;
            }
        });
    }

    /**
     * 处理扫码结果
     *
     * @param host      调用该组件的host
     * @param qrcodeStr 二维码内容
     * @return true 解析到的二维码内容正确  false 不正确
     */
    public boolean handleQRCodeResult(HostFragment host, String qrcodeStr) {
        FtLog.i(TAG, "handleQRCodeResult --> result : " + qrcodeStr);
        String url = "";
        // A malformed percent escape throws IllegalArgumentException and is treated as an invalid
        // code, just like an unsupported encoding.
        try {
            // 先用utf8解码
            url = URLDecoder.decode(qrcodeStr, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            FtLog.e(TAG, "handleQRCodeResult --> " + e.toString());
            return false;
        }
        if (!TextUtils.isEmpty(url)) {
            // The URL prefix is checked on the normalized text and the scheme prefix on the raw
            // text. Either match accepts the code.
            boolean urlStartsWithUrlPrefix = TextTools.normalize(url).startsWith(TokenUrls.tradeTokenUrlPrefix);
            boolean urlStartsWithScheme = url.startsWith(TokenUrls.tradeTokenSchemePrefix);
            if (!urlStartsWithUrlPrefix && !urlStartsWithScheme) {
                FtLog.w(TAG, "handleQRCodeResult --> url not tradetoken");
                return false;
            }
        } else {
            FtLog.w(TAG, "handleQRCodeResult --> TextUtils.isEmpty(url)");
            return false;
        }
        // a and d are required. b may be absent and is put into the bundle exactly as the map
        // returns it.
        Map<String, String> paramsMap = RequestUtils.parseQuery(url);
        String uid = paramsMap.get("a");
        String nickName = paramsMap.get("b");
        String qrcodeSig = paramsMap.get("d");
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(qrcodeSig)) {
            Bundle qrcodeBundle = new Bundle();
            qrcodeBundle.putString("extra_niuniu_id", uid);
            qrcodeBundle.putString("extra_nickname", nickName);
            // d字段 用于提供维码场景使用的二维码的签名
            qrcodeBundle.putString("extra_qrcode_sig", qrcodeSig);
            // Returning true only means the bind page was opened with these extras; no bind
            // request is sent from here.
            Navigator.startFragment(TokenBindFragment.class, host, qrcodeBundle);
        } else {
            FtLog.w(TAG, "handleQRCodeResult --> TextUtils.isEmpty(niuniuId) || TextUtils.isEmpty(qrcode_sig)");
            return false;
        }
        return true;
    }
}
