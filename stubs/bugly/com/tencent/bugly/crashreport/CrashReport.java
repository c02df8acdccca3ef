// Stand-in for the Bugly crash reporter's CrashReport (the real SDK needs a device and posts to its
// own server): it never contacts a server and keeps every post in POSTS so a run can see it.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /** Everything posted, oldest first. */
    public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

    private static volatile UserStrategy strategy;
    private static volatile int sceneTag;

    /**
     * Here the call only keeps the strategy and logs, and appId and isDebug have no other effect.
     * The Bugly SDK instead starts its crash monitoring from this call.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        strategy = userStrategy;
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug + " (stand-in, no server)");
    }

    public static void setUserSceneTag(Context context, int tag) {
        sceneTag = tag;
    }

    /**
     * Records the throwable with the current scene tag and what the strategy's callback adds;
     * works before initCrashReport too (then without extras).
     */
    public static void postCatchedException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String errorType = throwable.getClass().getName();
        String errorMessage = throwable.getMessage() == null ? "" : throwable.getMessage();

        Map<String, String> extras = null;
        byte[] extraData = null;
        UserStrategy current = strategy;
        CrashHandleCallback callback = current == null ? null : current.crashHandleCallback;
        if (callback != null) {
            // crashType 0: a caught Java exception.
            try {
                extras = callback.onCrashHandleStart(0, errorType, errorMessage, stack.toString());
                extraData = callback.onCrashHandleStart2GetExtraDatas(0, errorType, errorMessage, stack.toString());
            } catch (RuntimeException e) {
                Log.w(TAG, "crash handle callback failed", e);
            }
        }
        Post post = new Post(sceneTag, throwable, extras, extraData);
        POSTS.add(post);
        Log.w(TAG, "post #" + POSTS.size() + " scene=" + post.sceneTag + " " + errorType + ": " + errorMessage
                + " extras=" + (extras == null ? "none" : extras.keySet())
                + " extraData=" + (extraData == null ? 0 : extraData.length) + " bytes", throwable);
    }

    /** One recorded post. */
    public static class Post {
        public final int sceneTag;
        public final Throwable throwable;
        public final Map<String, String> extras;
        public final byte[] extraData;

        public Post(int sceneTag, Throwable throwable, Map<String, String> extras, byte[] extraData) {
            this.sceneTag = sceneTag;
            this.throwable = throwable;
            this.extras = extras;
            this.extraData = extraData;
        }
    }

    public static class UserStrategy {
        public final Context context;
        public boolean enableANRCrashMonitor;
        public boolean enableNativeCrashMonitor;
        public String deviceModel;
        public boolean buglyLogUpload;
        public long appReportDelay;
        public CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setEnableANRCrashMonitor(boolean enable) {
            enableANRCrashMonitor = enable;
        }

        public void setEnableNativeCrashMonitor(boolean enable) {
            enableNativeCrashMonitor = enable;
        }

        public void setDeviceModel(String model) {
            deviceModel = model;
        }

        public void setBuglyLogUpload(boolean upload) {
            buglyLogUpload = upload;
        }

        public void setAppReportDelay(long delayMs) {
            appReportDelay = delayMs;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }
    }

    public static class CrashHandleCallback {
        /** Extra key-value pairs sent with a report. */
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return null;
        }

        /** Extra bytes sent with a report. */
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }
}
