/*
 * Model that checks a user's token through LoginHttp.checkUser and turns the raw JSON reply into a
 * LoginResponse with a LoginData attached. TokenRequestCallback feeds parseResponse either the
 * fresh reply or, on a network error, a cached one. Code 1000 stores the fcm value in SdkConfig
 * and starts an access-token request, which carries the result on to AuthResultHandler. Other
 * codes go straight to the callback.
 */
package login;

import android.text.TextUtils;

import com.m3839.sdk.common.R;

import org.json.JSONObject;

import config.SdkConfig;
import model.BaseModel;
import mvp.ModelCallback;
import util.LogUtils;
import util.SdkLogger;
import util.UserStore;

/**
 * LoginRequester
 */
public final class LoginRequester extends BaseModel implements LoginApi {

    public LoginRequester(LoginPresenterView view) {
        super(view);
    }

    /**
     * Both accessors return the same tag field and are used for TokenRequestCallback's logging.
     */
    public static String getLogTag(LoginRequester requester) {
        return requester.tag;
    }

    public static String getErrorLogTag(LoginRequester requester) {
        return requester.tag;
    }

    @Override
    public final void requestToken(String userId, String nick, String type, String token, ModelCallback callback) {
        LoginHttp.checkUser(userId, type, token, new TokenRequestCallback(this, userId, nick, type, token, callback));
    }

    // 解析token请求response数据
    public final void parseResponse(String url, final String userId, final String type, final String token,
            boolean fromCache, String response, final ModelCallback callback) {
        // A null or empty response fails with code -1 and a localized message before any JSON
        // parsing.
        if (TextUtils.isEmpty(response)) {
            if (callback != null) {
                callback.onFailure(-1, SdkConfig.getInstance().getContext().getString(R.string.login_empty_response));
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            final LoginResponse result = new LoginResponse();
            result.setCode(jsonObject.optInt("code"));
            result.setMsg(jsonObject.optString("msg"));
            LogUtils.debug(tag, "code:" + result.getCode() + ":" + result.getMsg());
            final LoginData baseData = new LoginData();
            result.setData(baseData);
            JSONObject data = jsonObject.optJSONObject("data");
            // For code 1000 the callback is not called here. It is handed to AuthResultHandler
            // together with the result.
            switch (result.getCode()) {
                case 1000:
                    // Codes 1000 and 2002 read fields from data. If data is absent, this throws,
                    // and the catch reports it as -1.
                    SdkConfig.getInstance().setFcm(data.optInt("fcm"));
                    LogUtils.debug(tag, "get access token");
                    AuthResultHandler authenticationCallback = new AuthResultHandler(baseData, callback, result);
                    LoginHttp.requestAccessToken(userId, type, token, new AccessTokenCallback(this, authenticationCallback));
                    // The adult-status message appears only when the reply came from the cache and
                    // the stored auth state is 1.
                    if (fromCache && UserStore.getAuthState() == 1) {
                        SdkLogger.show(userId + "，已认证为成年，不受防沉迷限制");
                    }
                    break;
                case 2002:
                    baseData.setContent(data.optString("content"));
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    break;
                case 2003:
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    break;
                // Unknown codes still go to onSuccess, leaving the presenter to treat them as
                // failures. They are also reported with the request url.
                default:
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    LoginHttp.reportResponseError(url, result.getCode(), result.getMsg());
                    break;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
        }
    }
}
