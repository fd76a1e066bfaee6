/*
 * Starts the ad SDK with mediation enabled: initialize builds a config holding the app id, the app
 * name and a privacy controller. It passes that config to TTAdSdk.init, then calls TTAdSdk.start
 * and logs the result it reports through its callback.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public class TTAdManagerHolder {

    private TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID") // 应用从聚合后台申请的APP_ID
                .appName("魔法花匠") // 应用名称
                .useMediation(true) // true为开启聚合功能，false则为关闭
                .customController(getTTCustomController())
                .build();
    }

    // 隐私信息控制
    private TTCustomController getTTCustomController() {
        // Every permission query returns true, so from the app's side the SDK may use phone state,
        // Wi-Fi state, external storage writes, the Android ID and location.
        return new TTCustomController() {

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Both mediation privacy flags return true.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return true;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }
        };
    }

    private void initMediationAdSdk(Context context) {
        // init registers the config and must come before start, which begins startup and reports
        // success or failure through the callback.
        TTAdSdk.init(context, buildConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.d("GroMoreAd", "初始化成功");
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("GroMoreAd", "初始化失败");
            }
        });
    }

    /**
     * Each call runs init and start again with a freshly built config.
     */
    public void initialize(Context context) {
        initMediationAdSdk(context);
    }
}
