// Stand-in for the Cocos service SDK wrapper: it has no SDKs to hand the calls on to, so it
// writes each lifecycle call it receives to the Android log under the tag SDKWrapper.
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final SDKWrapper SHARED = new SDKWrapper();

    public static SDKWrapper shared() {
        return SHARED;
    }

    private void received(String call) {
        Log.d(TAG, call);
    }

    /**
     * The context is ignored here, whereas the Cocos wrapper's init hands it on to each SDK
     * service it starts.
     */
    public void init(Context context) {
        received("init");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        received("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onBackPressed() {
        received("onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        received("onConfigurationChanged");
    }

    public void onDestroy() {
        received("onDestroy");
    }

    public void onLowMemory() {
        received("onLowMemory");
    }

    public void onNewIntent(Intent intent) {
        received("onNewIntent");
    }

    public void onPause() {
        received("onPause");
    }

    public void onRestart() {
        received("onRestart");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        received("onRestoreInstanceState");
    }

    public void onResume() {
        received("onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        received("onSaveInstanceState");
    }

    public void onStart() {
        received("onStart");
    }

    public void onStop() {
        received("onStop");
    }
}
