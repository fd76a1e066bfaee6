/*
 * Connects the TapTap SDK to the game script. init sets up the SDK and registers a compliance
 * callback, and login asks the user for a TapTap account. A login that returns a union id starts
 * the anti-addiction check. The check's result code, or a cancelled or failed login, is passed on
 * by calling a window handler in the game's JavaScript on the game thread. init must run before
 * login so the callback is registered when startup reports its result.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;

import org.json.JSONException;

public class TapTapManager {
    private static TapTapManager instance;
    /**
     * The activity given to the first getInstance call, used for SDK init, login and compliance
     * startup.
     */
    private Activity mActivity;

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_TOKEN = "YOUR_CLIENT_TOKEN";

    private TapTapManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the first call creates the instance, and later calls ignore their activity argument.
     */
    public static TapTapManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new TapTapManager(activity);
        }
        return instance;
    }

    public void init() {
        try {
            TapTapSdkOptions options = new TapTapSdkOptions(
                    CLIENT_ID,
                    CLIENT_TOKEN,
                    0
            );
            TapTapSdk.init(mActivity, options);
            // Registering right after init means results later reported by
            // TapTapCompliance.startup reach the switch below.
            registerComplianceCallback();
            Log.d("TapTapManager", "TapTap SDK 初始化成功");
        } catch (Exception e) {
            // Failures are only logged; the caller and the game script are not told.
            Log.e("TapTapManager", "TapTap SDK 初始化失败", e);
        }
    }

    /**
     * Returns once the request is made, and the outcome arrives later on one of the callback
     * methods.
     */
    public void login() throws JSONException {
        Log.d("TapTapManager", "开始 TapTap 登录...");

        // 请求的授权范围
        String[] scopes = new String[]{
                "public_profile", "basic_info"
        };

        // onSuccess forwards to onAccountLogin, a helper method on this callback object that
        // overrides nothing.
        TapTapLogin.loginWithScopes(mActivity, scopes, new TapTapCallback<TapTapAccount>() {
            public void onAccountLogin(TapTapAccount data) {
                String openId = data.getOpenId();
                String unionId = data.getUnionId();

                Log.d("TapTapManager", "登录成功, openId: " + openId + ", unionId: " + unionId);

                // 启动防沉迷认证
                if (unionId != null && !unionId.trim().isEmpty()) {
                    TapTapCompliance.startup(mActivity, unionId);
                } else {
                    Log.e("TapTapManager", "unionId 为空，无法启动防沉迷认证");
                    // 如果没有 unionId，直接进入游戏
                    callCocosLoginSuccess();
                }
            }

            @Override
            public void onCancel() {
                Log.d("TapTapManager", "用户取消登录");
                callCocosLoginCancel();
            }

            @Override
            public void onFail(TapTapException e) {
                Log.e("TapTapManager", "登录失败：" + e.getMessage());
                // The raw message is escaped inside callCocosLoginFail before it reaches the
                // script.
                callCocosLoginFail(e.getMessage());
            }

            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                onAccountLogin(tapTapAccount);
            }
        });
    }

    // 注册防沉迷回调
    private void registerComplianceCallback() {
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map additionalInfo) {
                Log.d("TapTapManager", "防沉迷认证结果 Code: " + code);

                // Each code named in the logs maps to exactly one script handler, so the game
                // learns of the result only through that handler.
                switch (code) {
                    case 500:
                        Log.d("TapTapManager", "认证成功，允许进入游戏");
                        callCocosLoginSuccess();
                        break;

                    case 1000:
                        Log.d("TapTapManager", "用户退出认证");
                        callCocosLogout();
                        break;

                    case 1001:
                        Log.d("TapTapManager", "切换账号");
                        callCocosSwitchAccount();
                        break;

                    case 1030:
                        Log.d("TapTapManager", "未成年人时间限制");
                        callCocosPeriodRestrict();
                        break;

                    case 1050:
                        Log.d("TapTapManager", "游戏时间已用完");
                        callCocosDurationLimit();
                        break;

                    case 1200:
                        Log.d("TapTapManager", "客户端或网络错误");
                        callCocosNetworkError();
                        break;

                    // For any other code the game script gets no callback.
                    default:
                        Log.d("TapTapManager", "未知认证结果");
                        break;
                }
            }
        });
    }

    /**
     * 释放防沉迷资源
     */
    public void exitCompliance() {
        // Only forwards to the SDK; nothing held by this class is reset.
        TapTapCompliance.exit();
    }

    // ============== Cocos 回调 ==============

    private void callCocosLoginSuccess() {
        // Every script call uses the handler && handler() form so an undefined handler is skipped,
        // and any exception during evaluation is only logged.
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapLoginSuccess && window.onTapTapLoginSuccess()";
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosLoginSuccess 执行失败", e);
            }
        });
    }

    private void callCocosLoginFail(String errorMsg) {
        CocosHelper.runOnGameThread(() -> {
            try {
                // 转义后放入 JS 单引号字符串
                String escaped = errorMsg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // The escaped text goes in as a format argument, so a percent sign in the message
                // is not treated as a format directive.
                String js = String.format("window.onTapTapLoginFail && window.onTapTapLoginFail('%s')", escaped);
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosLoginFail 执行失败", e);
            }
        });
    }

    private void callCocosLoginCancel() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapLoginCancel && window.onTapTapLoginCancel()";
                // Called when the user cancels the login.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosLoginCancel 执行失败", e);
            }
        });
    }

    private void callCocosLogout() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapLogout && window.onTapTapLogout()";
                // Called for compliance code 1000.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosLogout 执行失败", e);
            }
        });
    }

    private void callCocosSwitchAccount() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapSwitchAccount && window.onTapTapSwitchAccount()";
                // Called for compliance code 1001.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosSwitchAccount 执行失败", e);
            }
        });
    }

    private void callCocosPeriodRestrict() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapPeriodRestrict && window.onTapTapPeriodRestrict()";
                // Called for compliance code 1030.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosPeriodRestrict 执行失败", e);
            }
        });
    }

    private void callCocosDurationLimit() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapDurationLimit && window.onTapTapDurationLimit()";
                // Called for compliance code 1050.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosDurationLimit 执行失败", e);
            }
        });
    }

    private void callCocosNetworkError() {
        CocosHelper.runOnGameThread(() -> {
            try {
                String js = "window.onTapTapNetworkError && window.onTapTapNetworkError()";
                // Called for compliance code 1200.
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("TapTapManager", "callCocosNetworkError 执行失败", e);
            }
        });
    }
}
