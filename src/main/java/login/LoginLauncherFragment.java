/*
 * A fragment that, once created, builds an explicit intent to an authorization activity of another
 * installed app and starts it for a result with request code 1001. The intent carries the game id,
 * name and icon, plus a sign_info value built from AppUtils.getSignature. When the host version
 * check passes, it also carries the last cached user's profile. Only results for request 1001 are
 * forwarded, to the LoginCallback set through setListener, which must be set before the result
 * returns.
 */
package login;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import config.SdkConfig;
import config.SignUtils;
import session.LoginSession;
import util.AppUtils;
import util.CacheUtils;
import util.LogUtils;
import util.SdkLogger;

/**
 * LoginLauncherFragment
 */
public final class LoginLauncherFragment extends Fragment {
    public LoginCallback listener;

    /**
     * Without a game id nothing is launched and no callback fires, so the listener never hears
     * back.
     */
    public final void launchLogin() {
        String appId = SdkConfig.getInstance().getGameId();
        if (TextUtils.isEmpty(appId)) {
            LogUtils.error("login", "SDK未进行初始化或者SDK初始化配置信息获取失败！");
            return;
        }
        LoginSession.getInstance().start();
        Intent intent = new Intent();
        // The ...HorActivity target is chosen only when the orientation is not 1 and
        // isHostVersionAtLeast(383) holds. Otherwise the default authorize activity is used.
        if (SdkConfig.getInstance().getOrientation()
                != 1
                && AppUtils.isHostVersionAtLeast(
                getActivity(), 383L)) {
            intent.setComponent(
                    new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.AuthorizeUserHorActivity"));
        } else {
            intent.setComponent(
                    new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.mine.AuthorizeUserActivity"));

        }
        // 传递gid
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", SdkConfig.getInstance().getAppName());
        intent.putExtra("app_icon", SdkConfig.getInstance().getAppIcon());

        String sign = AppUtils.getSignature(getActivity());
        LogUtils.debug("LoginSdk", sign);
        // sign_info is SignUtils.sign applied to a decoded constant prefix joined with the app
        // signature.
        intent.putExtra("sign_info", SignUtils.sign(SignUtils.decode("U0ZsTFFpdE1UMGRKVGcK") + sign));

        // 标注是由哪个sdk的调用
        intent.putExtra("user_info_sdk_quest", "login_from_purchasesdk");

        // 传递上次登录的用户信息
        if (AppUtils.isHostVersionAtLeast(getActivity(), 383L)) {
            // fromJson returns an empty UserInfo when the cache is missing or malformed, so
            // isEmpty skips this block when no user has been cached yet.
            UserInfo oneKeyUserInfo = UserInfo.fromJson(CacheUtils.getUserInfo());
            if (!oneKeyUserInfo.isEmpty()) {
                LogUtils.debug("login", oneKeyUserInfo.toString());
                String oneKeyUserInfoJson = "";
                JSONObject object = new JSONObject();
                try {
                    object.put("avatar", oneKeyUserInfo.getAvatar());
                    object.put("uid", oneKeyUserInfo.getUserId());
                    object.put("nickname", oneKeyUserInfo.getNick());
                    // If building the JSON throws, the extra is still sent with the variable's
                    // initial value.
                    oneKeyUserInfoJson = object.toString();
                } catch (JSONException e) {
                    LogUtils.debug("login", "getLastUserInfo e = " + e.getMessage());
                }
                intent.putExtra("user_info_sdk_json", oneKeyUserInfoJson);
                intent.putExtra("user_info_sdk_consumption", oneKeyUserInfo.getConsumption());
                LogUtils.debug("LoginSdk", "user_info_sdk_consumption = " + oneKeyUserInfo.getConsumption());
            }
        }
        // If no activity can handle the intent, only a message is shown and the listener is never
        // called.
        if (AppUtils.canStartActivity(this.getActivity(), intent)) {
            this.startActivityForResult(intent, 1001);
        } else
            SdkLogger.show("无法唤起快爆app");
    }

    public final void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, so results of unrelated launches never reach the
        // listener.
        if (requestCode != 1001) {
            return;
        }
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching from onCreate means that adding this fragment is what starts the login.
        launchLogin();
    }

    public interface LoginCallback {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
