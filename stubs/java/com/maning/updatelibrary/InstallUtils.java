/*
 * Stand-in for the update library's InstallUtils (com.maning.updatelibrary, not served by any registry): only the
 * members this project calls, written from its callers. It downloads the APK over HTTP into the cache folder with
 * progress, gives the file's MD5 checksum, and hands the install intent to Android.
 */
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.maning.updatelibrary.utils.MNUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Each instance only carries a URL and a callback, while the cancel flag and the current callback
 * are static and shared by all instances: cancleDownload sets one flag that every running download
 * thread checks between buffers, and it posts cancle() only to the callback of the latest download
 * that has not yet finished. All callbacks are posted to the main looper, and every download
 * writes to the same update/update.apk in the cache folder.
 */
public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    private static volatile boolean cancelled;
    private static volatile DownloadCallBack runningCallBack;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private String apkUrl;
    private DownloadCallBack callBack;

    private InstallUtils(Context context) {
        this.context = context;
    }

    public static InstallUtils with(Context context) {
        return new InstallUtils(context);
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    private File updateDir() {
        return new File(MNUtils.getCachePath(context), "update");
    }

    /**
     * Deletes the downloaded APKs.
     */
    public void clearCache() {
        File[] files = updateDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Downloads on its own thread; the callback runs on the main thread.
     */
    public void startDownload() {
        cancelled = false;
        runningCallBack = callBack;
        final DownloadCallBack cb = callBack;
        final File target = new File(updateDir(), "update.apk");
        post(cb::onStart);
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                final long total = connection.getContentLengthLong();
                long current = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (cancelled) {
                            target.delete();
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        post(() -> cb.onLoading(total, done));
                    }
                }
                post(() -> cb.onComplete(target.getAbsolutePath()));
            } catch (Exception e) {
                post(() -> cb.onFail(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // a download started after this one keeps its own callback
                if (runningCallBack == cb) {
                    runningCallBack = null;
                }
            }
        }).start();
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Stops the running download, which then reports cancle().
     */
    public static void cancleDownload() {
        DownloadCallBack cb = runningCallBack;
        cancelled = true;
        if (cb != null) {
            post(cb::cancle);
        }
    }

    public static boolean hasInstallPermission(Context context) {
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (hasInstallPermission(activity)) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    /**
     * @return the file's MD5 as 32 lower-case hex digits
     */
    public static String getFileChecksum(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
