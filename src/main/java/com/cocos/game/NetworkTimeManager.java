/*
 * Keeps a correction for the device clock by asking a list of NTP servers for their time and
 * storing the difference. initialize runs one sync at once and schedules another every 30 minutes
 * on a single-thread scheduler. Each sync does its network work on a newly started thread and
 * stops at the first server that yields an offset. The offset, success flag and sync time are
 * volatile fields written by those threads and read by getNetworkTime and the getters. Each
 * success is reported to the game script on the game thread, and destroy stops the schedule so
 * initialize can run again.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 网络时间管理器
 * 负责从网络获取准确时间
 */
public class NetworkTimeManager {
    private static final String TAG = "NetworkTimeManager";
    /**
     * Stays null until getInstance(activity) first runs.
     */
    private static NetworkTimeManager instance;
    private AppActivity activity;

    // NTP服务器列表
    private static final String[] NTP_SERVERS = {
        "ntp.aliyun.com",      // 阿里云NTP服务器
        "time.pool.aliyun.com", // 阿里云NTP服务器
        "ntp1.aliyun.com",     // 阿里云NTP服务器
        "ntp.tuna.tsinghua.edu.cn", // 清华大学NTP服务器
        "time.windows.com",    // Windows默认时间服务器
        "pool.ntp.org"         // 国际NTP服务器池
    };
    
    // NTP请求超时时间(毫秒)
    private static final int NTP_TIMEOUT = 10000;
    
    // 时间偏移量(网络时间 - 本地时间)
    private volatile long timeOffset = 0;
    
    // 是否已初始化
    private boolean isInitialized = false;
    
    // 是否成功从网络获取过时间
    private volatile boolean lastSyncSuccess = false;
    
    // 上次同步时间戳
    private volatile long lastSyncTime = 0;
    
    // 定时同步任务执行器
    private ScheduledExecutorService timeSyncExecutor;
    
    /**
     * Returns null if getInstance(activity) has not yet created the instance.
     */
    public static synchronized NetworkTimeManager getInstance() {
        return instance;
    }
    
    /**
     * Only the first call creates the instance, and later calls ignore their activity argument;
     * synchronized so concurrent first calls cannot create two.
     */
    public static synchronized NetworkTimeManager getInstance(AppActivity activity) {
        if (instance == null) {
            instance = new NetworkTimeManager(activity);
        }
        return instance;
    }
    
    private NetworkTimeManager(AppActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 通知Cocos时间同步成功
     */
    private void notifyTimeSyncSuccess() {
        // Without an activity the game script is not told, though the sync result has already been
        // stored in the fields.
        if (activity == null) {
            Log.e(TAG, "Activity为空，无法通知Cocos");
            return;
        }
        // The script is evaluated on the game thread, so getNetworkTime is read when this task
        // runs, not when the sync finished.
        CocosHelper.runOnGameThread(() -> {
            try {
                StringBuilder js = new StringBuilder();
                // The handler is called only if the script defined it; with an offset of 120 ms
                // and a successful sync it receives 120, the corrected time and true, which are
                // valid JavaScript literals.
                js.append("window.onNetworkTimeSyncSuccess && window.onNetworkTimeSyncSuccess(")
                  .append(timeOffset)
                  .append(",")
                  .append(getNetworkTime())
                  .append(",")
                  .append(lastSyncSuccess)
                  .append(")");
                CocosJavascriptJavaBridge.evalString(js.toString());
                Log.d(TAG, "通知Cocos时间同步成功");
            } catch (Exception e) {
                Log.e(TAG, "通知Cocos时间同步失败", e);
            }
        });
    }
    
    /**
     * 清理资源
     */
    public void destroy() {
        Log.d(TAG, "清理网络时间管理器资源");
        // This guard lets destroy be called twice, or before initialize, without error.
        if (timeSyncExecutor != null && !timeSyncExecutor.isShutdown()) {
            timeSyncExecutor.shutdown();
            try {
                // Waits up to 5 seconds for a scheduled run to finish; the threads started by
                // syncNetworkTime do not belong to this executor and keep running.
                if (!timeSyncExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    timeSyncExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                timeSyncExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        // Clearing the flag lets a later initialize create a new executor and schedule again.
        isInitialized = false;
        Log.d(TAG, "网络时间管理器资源清理完成");
    }
    
    /**
     * 获取同步状态信息
     * @return 同步是否成功
     */
    public boolean getLastSyncSuccess() {
        return lastSyncSuccess;
    }
    
    /**
     * 获取上次同步时间戳
     * @return 上次同步的时间戳
     */
    public long getLastSyncTime() {
        return lastSyncTime;
    }
    
    /**
     * 获取当前网络时间戳
     * @return 当前时间戳(毫秒)
     */
    public long getNetworkTime() {
        // The device time plus the offset: a device reading of 1000 with an offset of -250 gives
        // 750; before any successful sync the offset is 0.
        long networkTime = System.currentTimeMillis() + timeOffset;
        
        // 3600000 ms is one hour; a failed or stale sync only logs a warning, and the value is
        // still returned.
        if (!lastSyncSuccess || System.currentTimeMillis() - lastSyncTime > 3600000) {
            // 如果上次同步失败或距离上次同步超过1小时，返回可能不准确的时间并记录日志
            Log.w(TAG, "使用可能不准确的时间: " + networkTime + " (同步状态: " + lastSyncSuccess + ")");
        }
        
        return networkTime;
    }
    
    /**
     * 获取网络时间与本地时间的偏移量
     * @return 时间偏移量(毫秒)
     */
    public long getTimeOffset() {
        return timeOffset;
    }
    
    /**
     * 初始化网络时间同步
     */
    public void initialize() {
        // The early return keeps repeated calls from adding a second fixed-rate schedule.
        if (isInitialized) {
            Log.d(TAG, "网络时间管理器已经初始化");
            return;
        }
        
        Log.d(TAG, "初始化网络时间同步管理器");
        
        // 初始化任务执行器
        if (timeSyncExecutor == null || timeSyncExecutor.isShutdown()) {
            // A new executor is needed on first use and after destroy has shut the old one down.
            timeSyncExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        
        // 立即同步一次
        syncNetworkTime();
        
        // 设置定时同步(每30分钟同步一次)
        timeSyncExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Each scheduled run only starts another thread, so slow servers do not delay the
                // fixed-rate timing.
                syncNetworkTime();
            }
        }, 30, 30, TimeUnit.MINUTES);
        
        // The flag is set only after the first sync has started and the schedule is in place.
        isInitialized = true;
        Log.d(TAG, "网络时间同步管理器初始化完成");
    }
    
    /**
     * 同步网络时间
     * 从NTP服务器获取准确时间，计算与本地时间的偏移量
     */
    public void syncNetworkTime() {
        // Returns at once; results arrive later through the fields and the script callback, and
        // overlapping calls run on separate threads.
        Log.d(TAG, "开始同步网络时间");
        
        // 在后台线程执行网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Exception lastException = null;
                
                // 尝试从各个NTP服务器获取时间
                for (String server : NTP_SERVERS) {
                    // 创建NTP客户端: its socket is closed when this attempt ends, whether it succeeds or throws
                    try (NTPUDPClient ntpClient = new NTPUDPClient()) {
                        Log.d(TAG, "尝试从服务器获取时间: " + server);
                        
                        // 设置超时时间
                        ntpClient.setDefaultTimeout(NTP_TIMEOUT);
                        
                        // 向服务器请求时间信息
                        TimeInfo timeInfo = ntpClient.getTime(
                                InetAddress.getByName(server));
                        
                        // 计算网络时间和本地时间的偏移量
                        timeInfo.computeDetails();
                        
                        // A null offset means the reply did not yield an offset, so the loop goes
                        // on to the next server.
                        Long offset = timeInfo.getOffset();
                        if (offset != null) {
                            // 获取时间偏移量
                            timeOffset = offset;
                            lastSyncSuccess = true;
                            lastSyncTime = System.currentTimeMillis();
                            success = true;
                            Log.d(TAG, "网络时间同步成功，服务器: " + server + ", 时间偏移: " + timeOffset + "ms");
                            
                            // 通知Cocos时间同步成功
                            notifyTimeSyncSuccess();
                            
                            // Servers later in the list are asked only when earlier ones throw or
                            // give no offset.
                            break;
                        } else {
                            Log.w(TAG, "服务器 " + server + " 无法计算时间偏移");
                        }
                        
                    } catch (Exception e) {
                        // Unknown hosts, replies that do not arrive within 10 seconds and socket
                        // errors all move on to the next server; only the last exception is kept.
                        lastException = e;
                        Log.w(TAG, "从服务器 " + server + " 同步时间失败: " + e.getMessage());
                    }
                }
                
                if (!success) {
                    Log.e(TAG, "所有NTP服务器同步失败，使用本地时间");
                    // After all servers fail, the offset is reset to 0, so getNetworkTime falls
                    // back to the device clock even after an earlier success; lastSyncTime keeps
                    // its old value.
                    lastSyncSuccess = false;
                    timeOffset = 0;
                    
                    if (lastException != null) {
                        Log.e(TAG, "最后错误信息: " + lastException.getMessage());
                    }
                }
            }
        }).start();
    }
}
