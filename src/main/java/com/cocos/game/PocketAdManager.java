/*
 * Connects a Cocos game to the Pocket advertising SDK on Android. A single shared instance holds
 * the activity. Each show method posts to the UI thread, builds one ad object, attaches a listener
 * and starts the ad. Listener events are logged and passed to JavaScript through
 * callCocosCallback, which switches to the game thread and calls window.pocketAdCallback with an
 * event name and text. Some events also reach the optional Java AdCallback. The SDK is set up in
 * the constructor, so getInstance must run with an activity before any show method.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.zh.pocket.PocketSdk;
import com.zh.pocket.ads.banner.BannerAD;
import com.zh.pocket.ads.banner.BannerADListener;
import com.zh.pocket.ads.interstitial.InterstitialAD;
import com.zh.pocket.ads.interstitial.InterstitialADListener;
import com.zh.pocket.ads.reward_video.RewardVideoAD;
import com.zh.pocket.ads.reward_video.RewardVideoADListener;
import com.zh.pocket.ads.splash.SplashAD;
import com.zh.pocket.ads.splash.SplashADListener;
import com.zh.pocket.error.ADError;

public class PocketAdManager {
  /**
   * Set on the first getInstance call and never replaced or cleared afterwards.
   */
  private static PocketAdManager instance;
  /**
   * Every ad object is built with this activity, and all ad work is posted to its UI thread.
   */
  private Activity activity;

  // 广告回调接口
  public interface AdCallback {
    /**
     * Called when the SDK reports a successful load; the splash path never calls it, because its
     * listener has no success event.
     */
    void onSuccess();
    /**
     * Receives either the SDK error's toString or an exception message, and an exception message
     * may be null.
     */
    void onFailed(String error);
    void onClicked();
    void onClosed();
    /**
     * Only the rewarded video path calls this.
     */
    void onReward();
  }

  /**
   * Private, so instances come only from getInstance; the SDK initialisation below therefore runs
   * once, on the first getInstance call.
   */
  private PocketAdManager(Activity activity) {
    this.activity = activity;
    // 初始化广告SDK
    PocketSdk.initSDK(activity,"taptap","YOUR_POCKET_APP_ID");
  }

  /**
   * Creates the instance lazily; later calls return the same object and ignore their activity
   * argument.
   */
  public static PocketAdManager getInstance(Activity activity) {
    if (instance == null) {
      instance = new PocketAdManager(activity);
    }
    return instance;
  }

  // Banner广告
  public void showBannerAd(String adId, ViewGroup container, AdCallback callback) {
    // Returns at once while the ad work runs later on the UI thread. The try covers construction,
    // listener setup and the load call. Listener events arrive afterwards, outside it, and each is
    // sent to JavaScript first and to the Java callback second.
    activity.runOnUiThread(() -> {
      try {
        // A new banner object is built on every call, and the manager keeps no reference to it.
        BannerAD bannerAD = new BannerAD(activity, adId);
        bannerAD.setBannerADListener(new BannerADListener() {
          @Override
          public void onSuccess() {
            Log.d("PocketAd", "Banner广告加载成功");
            callCocosCallback("onBannerAdLoaded", "");
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          public void onFailed(ADError adError) {
            // The same failure text goes to the log, to JavaScript and to the Java callback.
            String errorMsg = adError.toString();
            Log.e("PocketAd", "Banner广告加载失败: " + errorMsg);
            callCocosCallback("onBannerAdFailed", errorMsg);
            if (callback != null) {
              callback.onFailed(errorMsg);
            }
          }

          // Exposure goes only to JavaScript, because AdCallback has no method for it.
          @Override
          public void onADExposure() {
            Log.d("PocketAd", "Banner广告曝光");
            callCocosCallback("onBannerAdExposure", "");
          }

          @Override
          public void onADClicked() {
            Log.d("PocketAd", "Banner广告被点击");
            callCocosCallback("onBannerAdClicked", "");
            if (callback != null) {
              callback.onClicked();
            }
          }

          @Override
          public void onADClosed() {
            Log.d("PocketAd", "Banner广告关闭");
            callCocosCallback("onBannerAdClosed", "");
            if (callback != null) {
              callback.onClosed();
            }
          }
        });
        // Loading into the container is what displays the banner; if this call or the constructor
        // throws, the catch below handles it.
        bannerAD.loadAD(container);
      } catch (Exception e) {
        Log.e("PocketAd", "Banner广告异常: " + e.getMessage());
        // Exceptions raised during setup reach JavaScript and the Java callback as the failed event.
        callCocosCallback("onBannerAdFailed", e.getMessage());
        if (callback != null) {
          callback.onFailed(e.getMessage());
        }
      }
    });
  }

  // 插屏广告
  public void showInterstitialAd(String adId, AdCallback callback) {
    // The ad is shown from its own onADLoaded, so one call both loads and displays it, and the
    // game makes no separate show request.
    activity.runOnUiThread(() -> {
      try {
        InterstitialAD interstitialAD = new InterstitialAD(activity, adId);
        interstitialAD.setInterstitialADListener(new InterstitialADListener() {
          @Override
          public void onADLoaded() {
            // 插屏广告加载完成后直接显示
            interstitialAD.showAD();
          }

          @Override
          public void onSuccess() {
            Log.d("PocketAd", "插屏广告加载成功");
            callCocosCallback("onInterstitialAdLoaded", "");
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          public void onFailed(ADError adError) {
            String errorMsg = adError.toString();
            Log.e("PocketAd", "插屏广告加载失败: " + errorMsg);
            callCocosCallback("onInterstitialAdFailed", errorMsg);
            if (callback != null) {
              callback.onFailed(errorMsg);
            }
          }

          @Override
          public void onADExposure() {
            Log.d("PocketAd", "插屏广告曝光");
            callCocosCallback("onInterstitialAdExposure", "");
          }

          @Override
          public void onADClicked() {
            Log.d("PocketAd", "插屏广告被点击");
            callCocosCallback("onInterstitialAdClicked", "");
            if (callback != null) {
              callback.onClicked();
            }
          }

          @Override
          public void onADClosed() {
            Log.d("PocketAd", "插屏广告关闭");
            callCocosCallback("onInterstitialAdClosed", "");
            if (callback != null) {
              callback.onClosed();
            }
          }
        });
        // Starts the load, after which onADLoaded shows the ad.
        interstitialAD.load();
      } catch (Exception e) {
        Log.e("PocketAd", "插屏广告异常: " + e.getMessage());
        callCocosCallback("onInterstitialAdFailed", e.getMessage());
        if (callback != null) {
          callback.onFailed(e.getMessage());
        }
      }
    });
  }

  // 激励视频广告
  public void showRewardVideoAd(String adId, AdCallback callback) {
    activity.runOnUiThread(() -> {
      try {
        // Uses the same load-then-show flow as the interstitial, so the video plays as soon as
        // loading finishes.
        RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, adId);
        rewardVideoAD.setRewardVideoADListener(new RewardVideoADListener() {
          @Override
          public void onADLoaded() {
            Log.d("PocketAd", "激励视频广告预加载成功");
            // 激励视频广告加载完成后直接播放
            rewardVideoAD.showAD();
          }

          @Override
          public void onSuccess() {
            Log.d("PocketAd", "激励视频广告加载成功");
            callCocosCallback("onRewardVideoAdLoaded", "");
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          public void onFailed(ADError adError) {
            String errorMsg = adError.toString();
            Log.e("PocketAd", "激励视频广告加载失败: " + errorMsg);
            callCocosCallback("onRewardVideoAdFailed", errorMsg);
            if (callback != null) {
              callback.onFailed(errorMsg);
            }
          }

          // Cache completion is only logged and is not forwarded anywhere.
          @Override
          public void onVideoCached() {
            Log.d("PocketAd", "激励视频广告缓存完成");
          }

          @Override
          public void onADShow() {
            Log.d("PocketAd", "激励视频广告展示");
            callCocosCallback("onRewardVideoAdShow", "");
          }

          @Override
          public void onADExposure() {
            Log.d("PocketAd", "激励视频广告曝光");
            callCocosCallback("onRewardVideoAdExposure", "");
          }

          @Override
          public void onADClicked() {
            Log.d("PocketAd", "激励视频广告被点击");
            callCocosCallback("onRewardVideoAdClicked", "");
            if (callback != null) {
              callback.onClicked();
            }
          }

          // Reward, completion, skip and close are separate events; only reward and close reach
          // the Java callback, while completion and skip go to JavaScript alone.
          @Override
          public void onReward() {
            Log.d("PocketAd", "激励视频广告奖励发放");
            callCocosCallback("onRewardVideoAdReward", "");
            if (callback != null) {
              callback.onReward();
            }
          }

          @Override
          public void onADClosed() {
            Log.d("PocketAd", "激励视频广告关闭");
            callCocosCallback("onRewardVideoAdClosed", "");
            if (callback != null) {
              callback.onClosed();
            }
          }

          @Override
          public void onVideoComplete() {
            Log.d("PocketAd", "激励视频广告播放完成");
            callCocosCallback("onRewardVideoAdComplete", "");
          }

          @Override
          public void onSkippedVideo() {
            Log.d("PocketAd", "激励视频广告被跳过");
            callCocosCallback("onRewardVideoAdSkipped", "");
          }
        });
        // Starts loading, and onADLoaded then plays the video.
        rewardVideoAD.loadAD();
      } catch (Exception e) {
        Log.e("PocketAd", "激励视频广告异常: " + e.getMessage());
        callCocosCallback("onRewardVideoAdFailed", e.getMessage());
        if (callback != null) {
          callback.onFailed(e.getMessage());
        }
      }
    });
  }

  // 开屏广告
  public void showSplashAd(String adId, ViewGroup container, AdCallback callback) {
    // A single show call on the container both loads and displays the splash. With no success
    // event, the game learns the outcome from exposure, click, dismissal or failure.
    activity.runOnUiThread(() -> {
      try {
        SplashAD splashAD = new SplashAD(activity, adId);
        splashAD.setSplashADListener(new SplashADListener() {
          // Countdown ticks are ignored and not forwarded.
          @Override
          public void onADTick(long l) {
            // 广告倒计时
          }

          @Override
          public void onFailed(ADError adError) {
            String errorMsg = adError.toString();
            Log.e("PocketAd", "开屏广告加载失败: " + errorMsg);
            callCocosCallback("onSplashAdFailed", errorMsg);
            if (callback != null) {
              callback.onFailed(errorMsg);
            }
          }

          @Override
          public void onADExposure() {
            Log.d("PocketAd", "开屏广告曝光");
            callCocosCallback("onSplashAdExposure", "");
          }

          @Override
          public void onADClicked() {
            Log.d("PocketAd", "开屏广告被点击");
            callCocosCallback("onSplashAdClicked", "");
            if (callback != null) {
              callback.onClicked();
            }
          }

          // Dismissal is reported under the closed event name, matching the other formats.
          @Override
          public void onADDismissed() {
            Log.d("PocketAd", "开屏广告关闭");
            callCocosCallback("onSplashAdClosed", "");
            if (callback != null) {
              callback.onClosed();
            }
          }
        });
        splashAD.show(container);
      } catch (Exception e) {
        Log.e("PocketAd", "开屏广告异常: " + e.getMessage());
        callCocosCallback("onSplashAdFailed", e.getMessage());
        if (callback != null) {
          callback.onFailed(e.getMessage());
        }
      }
    });
  }

  // 调用Cocos回调
  private void callCocosCallback(String eventName, String data) {
    // Queues the call onto the game thread, where the JavaScript engine runs, so listener events
    // on the UI thread never call evalString directly. Any error is logged and otherwise dropped.
    CocosHelper.runOnGameThread(() -> {
      try {
        // 转义数据，防止破坏JS单引号字符串
        String safeData = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled first, so the backslashes later added before quotes and newlines
        // are not doubled again. For example, data it's yields window.pocketAdCallback &&
        // window.pocketAdCallback('onBannerAdFailed', 'it\'s'). Null data is formatted as the text
        // null. eventName is inserted unescaped, and each caller here passes a fixed literal. The
        // && guard makes the script do nothing when the game has not defined the handler.
        String js = String.format("window.pocketAdCallback && window.pocketAdCallback('%s', '%s')", eventName, safeData);
        CocosJavascriptJavaBridge.evalString(js);
      } catch (Exception e) {
        Log.e("PocketAd", "调用Cocos回调失败: " + e.getMessage());
      }
    });
  }
}
