/*
 * Starts an anti-addiction verification through VerifyManager each time init is called, using one
 * shared instance bound to the activity of the first getInstance call. Success is only logged,
 * errors go to SdkLogger, and exceptions from building the config or starting verification are
 * caught and logged.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import logging.SdkLogger;

import antiaddiction.SdkConfig;
import antiaddiction.VerifyManager;
import antiaddiction.VerifyResult;
import antiaddiction.VerifyCallback;

/**
 * 好游快爆防沉迷管理类
 */
public class HaoyouManager {
    private static final String TAG = "HaoyouManager";
    private Activity mActivity;

    // 单例
    private static HaoyouManager instance;
    private static final String GAME_ID = "your_game_id";
    private HaoyouManager(Activity activity) {
        this.mActivity = activity;
    }

    public static HaoyouManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new HaoyouManager(activity);
        }
        return instance;
    }

    /**
     * 初始化防沉迷SDK
     */
    public void init() {
        // Each call builds the same config and starts a new verification; nothing records whether
        // one already succeeded.
        try {
            // 构建防沉迷SDK配置
            SdkConfig config = new SdkConfig.Builder()
                .setGameId(GAME_ID)
                .setType(1)
                .build();

            // 执行防沉迷验证
            VerifyManager.verify(mActivity, config, new VerifyCallback() {
                @Override
                public void onSuccess(VerifyResult verifyResult) {
                    // A null result is ignored without logging.
                    if (verifyResult != null) {
                        Log.d(TAG, "防沉迷验证成功");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SdkLogger.log("code = " + errorCode + ",message = " + errorMessage);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "初始化好游快爆防沉迷SDK时出错", e);
        }
    }
}
