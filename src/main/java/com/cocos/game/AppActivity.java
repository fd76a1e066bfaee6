/*
 * Hosts a Cocos game on Android and keeps its SDK setup behind a privacy consent saved in
 * SharedPreferences. onCreate stores the activity in a static field, then either shows the consent
 * dialog or calls init directly; pressing agree saves the flag and then calls init. The static
 * methods are entry points for the game script side: each lazily obtains a manager through that
 * static instance, so they return null, zero, false or local time until onCreate has run. Every
 * lifecycle callback is also forwarded to SDKWrapper, some before and some after the superclass
 * call.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;

import org.json.JSONException;

/**
 * The activity is expected to be the single live instance, because every manager field and the
 * instance reference are static and shared by all static entry points.
 */
public class AppActivity extends CocosActivity {
    // 环境配置
    private static final String ENV = "haoyou";
    
    // 网络时间同步管理器
    private static NetworkTimeManager timeManager;
    
    // Haoyou管理器
    private static HaoyouManager haoyouManager;
    
    // GroMore广告管理器
    private static GroMoreAdManager groMoreAdManager;
    
    // TapTap管理器
    private static TapTapManager tapTapManager;
    
    // 当前Activity实例
    private static AppActivity instance;
    
    // 隐私政策相关常量
    private static final String PRIVACY_PREF_NAME = "privacy_pref";
    private static final String PRIVACY_AGREED_KEY = "privacy_agreed";
    private static final String PRIVACY_POLICY_URL = "https://privacy-policy.example/s/policy";

    // 初始化广告SDK
    private void adInit() {
        // Reached only through init, so it runs after consent; a new holder object is created on
        // every call.
        new TTAdManagerHolder().initialize(this);
        getGroMoreAdManager();
    }
    
    /**
     * 退出TapTap合规
     */
    public static void exitTapTapCompliance() {
        TapTapManager tapTapManager = getTapTapManager();
        if (tapTapManager != null) {
            tapTapManager.exitCompliance();
        }
    }
    
    // 获取GroMore广告管理器
    private static GroMoreAdManager getGroMoreAdManager() {
        // Stays null while instance is unset and retries on each later call; onDestroy does not
        // clear this field, so once set it is reused across activity recreation.
        if (groMoreAdManager == null && instance != null) {
            groMoreAdManager = GroMoreAdManager.getInstance(instance);
        }
        return groMoreAdManager;
    }
    
    // 获取Haoyou管理器
    private static HaoyouManager getHaoyouManager() {
        if (haoyouManager == null && instance != null) {
            haoyouManager = HaoyouManager.getInstance(instance);
        }
        return haoyouManager;
    }
    
    // 获取当前Activity实例
    public static AppActivity getInstance() {
        return instance;
    }
    
    // 获取网络时间
    public static long getNetworkTime() {
        // Unlike the other getters, this falls back to device time in milliseconds instead of
        // failing when no manager exists.
        NetworkTimeManager manager = getTimeManager();
        if (manager != null) {
            return manager.getNetworkTime();
        }
        
        // 回退到本地时间
        Log.e("NetworkTime", "网络时间管理器未初始化，返回本地时间");
        return System.currentTimeMillis();
    }
    
    // 获取TapTap管理器
    private static TapTapManager getTapTapManager() {
        if (tapTapManager == null && instance != null) {
            tapTapManager = TapTapManager.getInstance(instance);
        }
        return tapTapManager;
    }
    
    // 获取时间管理器
    private static NetworkTimeManager getTimeManager() {
        if (timeManager == null && instance != null) {
            timeManager = NetworkTimeManager.getInstance(instance);
        }
        return timeManager;
    }
    
    // 获取时间偏移量
    public static long getTimeOffset() {
        NetworkTimeManager manager = getTimeManager();
        if (manager != null) {
            return manager.getTimeOffset();
        }
        // An offset of zero means no correction is applied when the time manager is unavailable.
        return 0;
    }
    
    // 获取时间同步状态
    public static boolean getTimeSyncStatus() {
        NetworkTimeManager manager = getTimeManager();
        if (manager != null) {
            return manager.getLastSyncSuccess();
        }
        return false;
    }
    
    // 初始化
    private void init() {
        // 集成Gro More广告
        adInit();
        
        // 初始化Haoyou管理器
        if (getHaoyouManager() != null) {
            // The second getter call returns the field cached by the null check, so no second
            // manager is created.
            getHaoyouManager().init();
        }

        // 初始化TapTap管理器
        if (getTapTapManager() != null) {
            getTapTapManager().init();
        }
        
        // 初始化网络时间同步
        initNetworkTimeSync();
    }
    
    // 初始化网络时间同步
    private void initNetworkTimeSync() {
        if (getTimeManager() != null) {
            getTimeManager().initialize();
        }
    }
    
    // 检查用户是否已同意隐私政策
    private boolean isPrivacyAgreed() {
        SharedPreferences prefs = getSharedPreferences(PRIVACY_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared app data shows the dialog again.
        return prefs.getBoolean(PRIVACY_AGREED_KEY, false);
    }
    
    // 设置隐私政策同意状态
    private void setPrivacyAgreed(boolean agreed) {
        SharedPreferences prefs = getSharedPreferences(PRIVACY_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PRIVACY_AGREED_KEY, agreed);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // later isPrivacyAgreed call in this process already reads true.
        editor.apply();
    }
    
    // 显示隐私政策对话框
    private void showPrivacyDialog() {
        // The link span depends on this text containing 《隐私政策》; without it indexOf returns -1 and
        // setSpan throws.
        String message = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解《隐私政策》各条；" +
                "1.保护用户隐私是本游戏的一项基本政策，本游戏不会泄露您的个人信息；" +
                "2.我们会根据您使用的具体功能需要，收集必要的用户信息（如申请设备信息，存储等相关权限)；" +
                "3.在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的androidID、Mac地址、IMEI和应用安装列表，以保障App正常数据统计和安全风控；" +
                "4.您可以阅读完整版的隐私保护政策了解我们申请使用相关权限的情况，以及对您个人隐私的保护措施。";
        
        SpannableString spannableString = new SpannableString(message);
        
        // 为"隐私政策"添加超链接
        int start = message.indexOf("《隐私政策》");
        // The end is exclusive, so the span covers exactly the six characters of 《隐私政策》, from
        // start to start + 6.
        int end = start + "《隐私政策》".length();
        URLSpan urlSpan = new URLSpan(PRIVACY_POLICY_URL);
        spannableString.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私政策");
        
        // 创建一个TextView来显示带有超链接的消息
        TextView textView = new TextView(this);
        textView.setText(spannableString);
        // Padding is in pixels, while setTextSize with a bare number uses scaled pixels.
        textView.setPadding(50, 50, 50, 50);
        textView.setTextSize(14);
        // Without this movement method the URLSpan would be drawn as a link but tapping it would
        // do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        
        builder.setView(textView);
        
        // 设置按钮
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Refusing closes the activity without saving anything, so the dialog appears
                // again on the next launch.
                finish();
            }
        });
        
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is saved before init so it is already stored if any SDK set up in init
                // checks it.
                setPrivacyAgreed(true);
                init();
            }
        });
        // Back presses and taps outside cannot dismiss the dialog, so the user must choose one of
        // the two buttons.
        builder.setCancelable(false); 
        
        // 显示对话框
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    // GroMore插屏广告调用接口
    public static void showInterstitialAd(String unitId) {
        Log.d("GroMoreAd", "Cocos调用GroMore插屏广告: " + unitId);
        
        GroMoreAdManager adManager = getGroMoreAdManager();
        if (adManager != null) {
            // The unit id is passed on unchanged; no check is made here that it is non-null.
            adManager.showInterstitialAd(unitId);
        } else {
            Log.e("GroMoreAd", "GroMoreAdManager未初始化");
        }
    }
    
    // GroMore激励视频调用接口
    public static void showRewardVideoAd(String unitId) {
        Log.d("GroMoreAd", "Cocos调用GroMore激励视频广告: " + unitId);
        
        GroMoreAdManager adManager = getGroMoreAdManager();
        if (adManager != null) {
            adManager.showRewardVideoAd(unitId);
        } else {
            Log.e("GroMoreAd", "GroMoreAdManager未初始化");
        }
    }
    
    // 手动触发时间同步（供JS调用）
    public static void syncTime() {
        Log.d("NetworkTime", "Cocos调用手动时间同步");
        
        NetworkTimeManager manager = getTimeManager();
        if (manager != null) {
            // If the manager is missing, nothing is logged and no sync happens.
            manager.syncNetworkTime();
        }
    }
    
    // TapTap登录调用接口
    public static void tapTapLogin() throws JSONException {
        Log.d("AppActivity", "开始 TapTap 登录...");

        AppActivity activity = getInstance();
        if (activity == null) {
            Log.e("AppActivity", "AppActivity 实例为空，无法进行登录");
            return;
        }
        
        // 检查隐私政策是否同意
        if (!activity.isPrivacyAgreed()) {
            Log.e("AppActivity", "用户未同意隐私政策，无法登录");
            return;
        }

        // 初始化 TapTapManager 并执行登录
        TapTapManager tapTapManager = getTapTapManager();
        if (tapTapManager != null) {
            tapTapManager.login();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, then the wrapper receives the same request and
        // result codes.
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The wrapper is told before the superclass handles back, which may finish the activity.
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKWrapper is initialised on every launch whether or not the user has consented.
        SDKWrapper.shared().init(this);
        
        // 保存当前Activity实例
        instance = this;

        // 检查隐私政策同意状态
        if (!isPrivacyAgreed()) {
            showPrivacyDialog();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 销毁GroMore广告管理器
        if (GroMoreAdManager.getInstance(this) != null) {
            // The ad manager is reached through getInstance with this activity rather than through
            // the cached static field.
            GroMoreAdManager.getInstance(this).onDestroy();
        }

        // 销毁NetworkTimeManager
        if (timeManager != null) {
            timeManager.destroy();
            // Clearing the field makes the next activity's getTimeManager fetch a manager again
            // instead of reusing the destroyed one.
            timeManager = null;
        }

        // 重置管理器引用
        tapTapManager = null;
        // The instance field itself is not cleared here, so the static entry points still see the
        // destroyed activity.
        haoyouManager = null;

        // Only the task's root activity shuts down SDKWrapper; any other instance returns after
        // releasing its managers.
        if (!isTaskRoot()) {
            return;
        }

        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The wrapper's onStart runs before the superclass's, the reverse of onStop below.
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }
}
