/*
 * Turns the two ways a user comes back from login into one submitLogin call to the LoginRequester
 * model. One way is an activity result from the external app; the other is a JSON result from the
 * web dialog. The model's answer is switched on its code. Code 1000 resets UserStore, caches a
 * UserInfo and reports success. Codes 2002 and 2003 show dialogs whose buttons carry action codes
 * 20003 and 20004. Anything else is a failure. Every outcome goes to the LoginErrorView, and model
 * answers are dropped once that view is finished.
 */
package login;

import android.content.Intent;
import android.text.TextUtils;

import com.m3839.sdk.common.R;

import org.json.JSONException;
import org.json.JSONObject;

import config.SdkConfig;
import mvp.IModel;
import mvp.ModelCallback;
import presenter.BasePresenter;
import result.BaseResult;
import result.LoginResult;
import session.LoginSession;
import util.CacheUtils;
import util.LogUtils;
import util.UserStore;

/**
 * LoginPresenter
 */
public final class LoginPresenter extends BasePresenter implements LoginPresenterView {

    /**
     * Access token from the last code 1000 response. It stays null until such a response is
     * handled.
     */
    public String accessToken;

    public LoginPresenter(LoginErrorView view) {
        super(view);
    }

    public final void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(tag, "checkLoginActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);

        // resultCode 100 means the app returned user data. uid, type, token and nick must all be
        // non-empty or the attempt fails as invalid user data. avatar may be missing, and
        // consumption defaults to 0.
        if (resultCode == 100 && data != null) {
            String uid = data.getStringExtra("user_info_sdk_id");
            String token = data.getStringExtra("user_info_sdk_token");
            String loginType = data.getStringExtra("user_info_sdk_type");
            String nick = data.getStringExtra("user_info_sdk_nick");
            String avatar = data.getStringExtra("user_info_sdk_avatar");
            int consumption = data.getIntExtra("user_info_sdk_consumption", 0);

            LogUtils.debug(tag, "uid：" + uid + "，token：***，type：" + loginType + ",nick：" + nick + ", consumption = " + consumption);
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(loginType) || TextUtils.isEmpty(token) || TextUtils.isEmpty(nick)) {
                BaseResult result = LoginResult.invalidUserData();
                ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMessage());
                LogUtils.debug(tag, "checkLoginActivityResult onLoginFailure");
                LoginHttp.reportLoginError(result.getCode(), "用户数据异常:uid=" + uid + ",type=" + loginType + ",token=" + token + ",nick=" + nick);
            } else {
                LogUtils.debug(tag, "checkLoginActivityResult checkUser");
                submitLogin(uid, nick, loginType, token, avatar, consumption);
            }
        } else if (resultCode == 2002 && data != null) {
            String errorMsg = data.getStringExtra("user_info_sdk_failmsg");
            BaseResult result = new LoginResult(resultCode, errorMsg);
            ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMessage());
            if (!TextUtils.isEmpty(UserStore.getUid()))
                LoginSession.getInstance().finish();
            LoginHttp.reportLoginError(result.getCode(), result.getMessage());
        } else {
            BaseResult result = LoginResult.loginAborted();
            ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMessage());
            if (!TextUtils.isEmpty(UserStore.getUid()))
                LoginSession.getInstance().finish();
        }
    }

    public final void onLoginWebResult(String data, int code, String errorMsg) {
        LogUtils.debug(tag, "checkLoginWebResult code:" + code + ",msg:" + errorMsg);
        // Code 100 needs userId, nick, token and loginType. If any is missing, getString throws
        // and the attempt is reported as invalid user data. For example,
        // {"userId":"7","nick":"a","token":"t","loginType":"x"} submits with a null avatar and
        // consumption 0.
        if (code == 100) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject baseData = new JSONObject(data);
                    final String userId = baseData.getString("userId");
                    final String nick = baseData.getString("nick");
                    final String token = baseData.getString("token");
                    final String loginType = baseData.getString("loginType");
                    String avatar = baseData.has("avatar") ? baseData.getString("avatar") : null;
                    int consumption = baseData.has("consumption") ? baseData.getInt("consumption") : 0;
                    submitLogin(userId, nick, loginType, token, avatar, consumption);
                } catch (JSONException e) {
                    LogUtils.error(tag, "e:" + e.getMessage());
                    BaseResult result = LoginResult.invalidUserData();
                    ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMessage());
                }
            } else {
                BaseResult result = LoginResult.invalidUserData();
                ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMessage());
            }
        } else {
            ((LoginErrorView) view).onLoginFailure(code, "");
        }
    }

    /**
     * avatarUrl and consumption are not sent to the model. They are only stored in the cached
     * UserInfo after a 1000 response.
     */
    public final void submitLogin(final String userId, final String nick, final String loginType,
            final String token, String avatarUrl, int consumption) {
        ((LoginApi) model).requestToken(userId, nick, loginType, token, new ModelCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Both callbacks return silently once the view is finished, so a response that
                // arrives after the screen closed triggers no view call.
                if (((LoginErrorView) view).isFinished()) {
                    // 当前界面不可用
                    return;
                }
                ((LoginErrorView) view).onLoginFailure(code, msg);
            }

            private void handleResult(LoginResponse result) {
                if (((LoginErrorView) view).isFinished()) {
                    // 当前界面不可用
                    return;
                }

                switch (result.getCode()) {
                    // UserStore is cleared before saving, so nothing from a previous user
                    // survives. The login time is stored in whole seconds; for example, 5999 ms
                    // becomes 5.
                    case 1000://登录成功
                        UserStore.clear();
                        UserStore.saveNick(nick);//登录昵称
                        // The cast relies on parseResponse attaching a LoginData to every response
                        // it passes on.
                        accessToken = ((LoginData) result.getData()).getAccessToken();
                        UserStore.saveUser(userId, loginType, token);//用户信息
                        long loginTime = System.currentTimeMillis() / 1000;
                        UserStore.saveLoginTime(loginTime);
                        //登录成功 保存用户信息
                        CacheUtils.saveUserInfo(new UserInfo(userId, nick, loginType, token, avatarUrl, consumption).toJson());

                        ((LoginErrorView) view).onLoginSuccess(result);
                        break;
                    // 2002 shows the content parsed from the response data, while 2003 shows the
                    // response msg. Both give the first button code 20003 and the second button
                    // 20004.
                    case 2002:
                        ((LoginErrorView) view).showDialogWithSecondary(
                                ((LoginData) result.getData()).getContent(),
                                SdkConfig.getInstance().getContext().getString(R.string.login_dialog_close_text),
                                20003,
                                SdkConfig.getInstance().getContext().getString(R.string.login_anti_addiction_action_text),
                                20004);
                        break;
                    case 2003:
                        ((LoginErrorView) view).showDialogWithAction(
                                result.getMsg(),
                                SdkConfig.getInstance().getContext().getString(R.string.login_dialog_close_text),
                                20003,
                                SdkConfig.getInstance().getContext().getString(R.string.login_limited_action_text),
                                20004);
                        break;
                    // Any other code reaches the view as a failure carrying the server's code and
                    // message.
                    default:
                        ((LoginErrorView) view).onLoginFailure(result.getCode(), result.getMsg());
                        break;
                }
            }
        });
    }

    /**
     * Supplies LoginRequester, which implements LoginApi as the cast in submitLogin requires.
     */
    @Override
    public final IModel createModel() {
        return new LoginRequester(this);
    }
}
