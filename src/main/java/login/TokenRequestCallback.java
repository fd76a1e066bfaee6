/*
 * HTTP callback for the user check that LoginRequester.requestToken starts. It keeps the request's
 * user id, type, token and model callback so the reply can be parsed in context. A successful
 * reply is cached before parsing. On a network error, the last cached reply is parsed instead and
 * flagged as coming from the cache.
 */
package login;

import java.util.Map;

import mvp.ModelCallback;
import net.HttpCallback;
import util.CacheUtils;
import util.LogUtils;
import util.StringUtils;

public final class TokenRequestCallback implements HttpCallback {

    public final LoginRequester requester;

    public final String userId;
    public final String type;
    public final String token;
    public final ModelCallback callback;

    /**
     * nick is accepted but not stored, because parseResponse takes no nickname.
     */
    public TokenRequestCallback(
            LoginRequester requester, String userId, String nick,
            String type, String token,
            ModelCallback cb) {
        this.requester = requester;
        this.userId = userId;
        this.type = type;
        this.token = token;
        this.callback = cb;
    }

    @Override
    public final void onResponseSuccess(String url, Map headers, String response) {
        LogUtils.debug(LoginRequester.getLogTag(requester), "login onResponseSuccess response:" + response);
        CacheUtils.saveLoginResponse(response);
        requester.parseResponse(url, userId, type, token, false, response, callback);
    }

    @Override
    public final void onResponseError(String url, Map headers, int errorCode, String errorMsg) {
        LogUtils.debug(LoginRequester.getErrorLogTag(requester), "login onResponseError code:" + errorCode + ",msg:" + errorMsg);
        String cacheJson = CacheUtils.getLoginResponse();
        // Only when no reply has been cached does the error reach the callback, with the HTTP code
        // and message.
        if (StringUtils.isEmpty(cacheJson)) {
            if (callback != null) {
                callback.onFailure(errorCode, errorMsg);
            }
        } else {
            requester.parseResponse(url, userId, type, token, true, cacheJson, callback);
        }
    }
}
