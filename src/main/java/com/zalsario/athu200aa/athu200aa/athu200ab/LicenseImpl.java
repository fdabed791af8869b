/*
 * Keeps a per-product license file in the app's files directory in step with a remote server,
 * using HTTP POST with JSON bodies. requestLicense sets the product type, which selects the log
 * tag, the algorithmType sent to the server and the file path. Then, on a two-thread pool, it
 * reports any stored license to the listener and, if sync is enabled, asks the server for the
 * device's current license. authenticate posts an auth code and, on success, stores the returned
 * license and passes it to the callback. Both server paths decode the Base64 license in
 * handleLicense, which rewrites the file and fires the listener only when the bytes differ from
 * what is stored.
 */
package com.zalsario.athu200aa.athu200aa.athu200ab;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalsario.athu200aa.athu200aa.athu200ad.AuthManager;
import com.zalsario.pools.array.ByteArrayPools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LicenseImpl implements AuthManager {
    // The licence server: the setting hu200.license.server (system property), else the module maker's address.
    private static final String SERVER = System.getProperty("hu200.license.server", "http://203.0.113.10:8888");
    /**
     * Log tag, empty until requestLicense picks one for type 1, 2 or 3; any other type leaves the
     * previous tag in place.
     */
    private String tag = "";
    /**
     * Read on the pool thread when the requestLicense task runs, not when requestLicense is
     * called.
     */
    private volatile AtomicBoolean syncEnabled = new AtomicBoolean(true);
    /**
     * Two threads, so an authenticate task can run while the startup sync task is still waiting on
     * the network.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Set by requestLicense and cleared by release; it blocks repeat requestLicense calls and
     * makes authenticate fail while false.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * -1 until requestLicense; any value other than 1, 2 or 3 matches no product, so
     * getAlgorithmType returns an empty string.
     */
    private volatile int licenseType = -1;
    /**
     * Static cache shared by every instance, filled on first use by getConnectivityManager.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Used by handleLicense and cleared by release; the startup report in requestLicense uses the
     * listener parameter instead.
     */
    private com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener licenseListener;

    // Starts license handling: reports the stored license, then syncs with the server if enabled.
    @Override
    public void requestLicense(final int type, com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener listener) {
        // While running, repeat calls are dropped, including their type and listener, until
        // release clears the flag.
        if (running.get()) {
            return;
        }
        running.set(true);
        licenseType = type;

        licenseListener = listener;
        if (licenseType == 1) {
            tag = "Iris Auth";
        } else if (licenseType == 2) {
            tag = "GazeTracking Auth";
        } else if (licenseType == 3) {
            tag = "GazeTrackingVR Auth";
        }
        // File reading and the network sync run on the pool so the caller's thread is not blocked.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final byte[] previousLicense = readLocalLicense();
                if (previousLicense == null || previousLicense.length == 0) {
                    Log.d(tag, "Local license non-existent");
                }
                // A stored license is reported with fromAuth false before any sync, so the
                // listener can see the old license and then a newer one.
                if (previousLicense != null && previousLicense.length > 0) {
                    if (listener != null) {
                        listener.onLicenseChanged(false, previousLicense);
                    }

                }
                // If sync is disabled, only the stored license is ever reported by this task.
                if (syncEnabled.get()) {
                    syncLicense();
                }
            }
        });
    }

    // Authorizes the device with the given auth code.
    @Override
    public void authenticate(final String authCode, final com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread, so authenticate before requestLicense, or after
                // release, fails with 100001 and an empty message.
                if (!running.get()) {
                    if (callback != null) {
                        callback.onAuthFailed(100001, "");
                    }
                    return;
                }
                // Fails with 100002, the same code used by every server-side failure below.
                if (!isNetworkAvailable()) {
                    if (callback != null) {
                        callback.onAuthFailed(100002, "Network Unavailable");
                    }
                    Log.d(tag, "Network Unavailable");
                    return;
                }
                // The device id is only logged here; the auth request sends deviceInfo and the
                // auth code instead.
                String deviceId = getDeviceId();
                Log.d(tag, "Auth deviceId:" + deviceId);
                Log.d(tag, "Auth deviceInfo:" + getDeviceInfo());

                HttpURLConnection conn = null;
                InputStream is;
                int contentLength;
                try {
                    Log.d(tag, "Auth request");
                    URL wwwUrl = new URL(SERVER + "/device/v2/device_auth");
                    conn = (HttpURLConnection) wwwUrl.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(15 * 1000);
                    JSONObject root = new JSONObject();
                    root.put("algorithmType", getAlgorithmType());
                    root.put("authCode", authCode);
                    root.put("deviceInfo", getDeviceInfo());
                    root.put("language", Locale.getDefault().getLanguage());
                    String data = root.toString();
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                    conn.setDoOutput(true);
                    conn.connect();
                    OutputStream wr = conn.getOutputStream();
                    wr.write(data.getBytes());

                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 fails with the status in the reason, e.g. "Auth
                    // failed responseCode:500".
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        notifyAuthFailed("Auth failed responseCode:" + responseCode, callback);
                        return;

                    }
                    is = conn.getInputStream();
                    contentLength = conn.getContentLength();
                    // The body goes into a pooled buffer requested at the declared Content-Length.
                    // Only readCount bytes are decoded, so any unused tail of the buffer is
                    // ignored.
                    byte[] bytes = ByteArrayPools.getInstance().obtain(contentLength);
                    int readCount = readFully(is, bytes);
                    data = new String(bytes, 0, readCount);

                    JSONObject jsonObject = new JSONObject(data);
                    // Success needs code "0"; a missing code gives optString's empty string and
                    // counts as failure.
                    String statusCode = jsonObject.optString("code");
                    if (!"0".equals(statusCode)) {
                        String msg = jsonObject.optString("msg");
                        notifyAuthFailed("Auth failed statusCode:" + statusCode + ",msg:" + msg, callback);
                        return;
                    }
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        // A missing or empty license counts as failure even when code is "0".
                        String license = dataJson.optString("license");
                        if (!TextUtils.isEmpty(license)) {
                            handleAuthSuccess(license, callback);
                            return;
                        } else {
                            notifyAuthFailed("Auth failed", callback);
                            return;
                        }
                    } else {
                        notifyAuthFailed("AuthAuth failed data is null", callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyAuthFailed("data deal error:" + e.getMessage(), callback);
                } finally {
                    // Runs on every path, including the early returns above.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // Does not cancel pool tasks; an authenticate task that starts after this fails with
        // 100001.
        running.set(false);
        licenseType = -1;
        licenseListener = null;
        tag = "";
    }

    // Returns the locally stored license.
    @Override
    public byte[] getAuthData() {
        return readLocalLicense();
    }

    // Deletes the locally stored license.
    @Override
    public void init() {
        // The path depends on licenseType, so this deletes the file of the current product only.
        // handleLicense also calls it before writing a new file.
        Log.d(tag, "cleanLicense");
        com.zalsario.athu200af.FileUtils.delete(getLicenseFilePath());
    }

    public void setSyncEnabled(boolean enabled) {
        syncEnabled.set(enabled);
    }

    /**
     * Runs on the pool thread from requestLicense. Every failure is only logged, and neither the
     * listener nor any callback is told.
     */
    private void syncLicense() {
        if (!isNetworkAvailable()) {
            Log.d(tag, "SyncLicense Network Unavailable");
            return;
        }
        String deviceId = getDeviceId();
        Log.d(tag, "SyncLicense deviceId:" + getDeviceId());
        Log.d(tag, "SyncLicense deviceInfo:" + getDeviceInfo());
        HttpURLConnection conn = null;
        InputStream is;
        int contentLength;
        try {
            Log.d(tag, "SyncLicense request");
            URL wwwUrl = new URL(SERVER + "/device/v2/get_auth_info");
            conn = (HttpURLConnection) wwwUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(15 * 1000);
            JSONObject root = new JSONObject();
            root.put("algorithmType", getAlgorithmType());
            // Identifies the device by its generated id, where authenticate sends device info plus
            // an auth code.
            root.put("device_id", deviceId);
            root.put("language", Locale.getDefault().getLanguage());
            String data = root.toString();
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(data == null ? 0 : data.length()));
            conn.setDoOutput(true);
            conn.connect();
            OutputStream wr = conn.getOutputStream();
            wr.write(data.getBytes());

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d(tag, "SyncLicense failed response:" + responseCode);
                return;

            }
            is = conn.getInputStream();
            contentLength = conn.getContentLength();
            byte[] bytes = ByteArrayPools.getInstance().obtain(contentLength);

            int readCount = readFully(is, bytes);
            data = new String(bytes, 0, readCount);


            JSONObject jsonObject = new JSONObject(data);
            String statusCode = jsonObject.optString("code");
            // Uses the same success rule as authenticate: code must be "0".
            if (!"0".equals(statusCode)) {
                String msg = jsonObject.optString("msg");
                Log.d(tag, "SyncLicense failed statusCode:" + statusCode + ",msg:" + msg);
                return;
            }
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                String license = dataJson.optString("license");
                // A non-empty license is stored only if it changed. An empty one means the server
                // holds none, so the stored file is deleted without notifying the listener. A
                // missing data object leaves the file alone.
                if (!TextUtils.isEmpty(license)) {
                    handleLicense(false, license);
                } else {
                    init();
                }
            } else {
                Log.d(tag, "SyncLicense failed data is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "SyncLicense failed:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Reads until the buffer is full or the stream ends; returns the number of bytes read.
    private int readFully(InputStream is, byte[] bytes) throws IOException {
        int total = 0;
        // For a 100-byte buffer, reads of 60 then 40 return 100. If the stream ends after 60, the
        // result is 60.
        while (total < bytes.length) {
            int count = is.read(bytes, total, bytes.length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return total;
    }

    private byte[] readLocalLicense() {
        String localLicenseFilePath = getLicenseFilePath();
        // Re-read from disk on every call, so the result follows the current licenseType.
        byte[] bytes = com.zalsario.athu200af.FileUtils.readBytes(new File(localLicenseFilePath));
        return bytes;
    }

    private String getAlgorithmType() {
        // Sent as algorithmType in both requests; types outside 1 to 3 send an empty string.
        if (licenseType == 1) {
            return "iris_identity";
        } else if (licenseType == 2) {
            return "gzTraceker";
        } else if (licenseType == 3) {
            return "gzTraceker_vr";
        }
        return "";
    }

    private static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            synchronized (LicenseImpl.class) {
                if (connectivityManager == null) {
                    // Fetched from the app context only once; if the service is null, the cache
                    // stays null and the fetch is retried on the next call.
                    connectivityManager = (ConnectivityManager) com.zalsario.athu200ab.AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
            }
        }
        return connectivityManager;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            return false;
        }
        Network[] allNetworks = connectivityManager.getAllNetworks();
        if (allNetworks.length == 0) {
            return false;
        }
        boolean networkAvailable = false;
        // Stops at the first network that passes; null entries are skipped.
        for (Network network : allNetworks) {
            if (network == null) {
                continue;
            }
            // Below API 23 the NetworkInfo state is used, because the VALIDATED capability only
            // exists from API 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo state = connectivityManager.getNetworkInfo(network);
                networkAvailable = isNetworkInfoConnected(state);
            } else {
                networkAvailable = isNetworkUsable(network);
            }
            if (networkAvailable) {
                break;
            }
        }
        return networkAvailable;
    }


    // A network counts as usable when it offers internet access and has been validated.
    private boolean isNetworkUsable(Network network) {
        NetworkCapabilities networkCapabilities = getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            return false;
        }
        boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return hasInternet && validated;
    }


    private boolean isNetworkInfoConnected(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }
        // Requires both connected and available.
        return networkInfo.isConnected() && networkInfo.isAvailable();
    }

    private NetworkCapabilities getNetworkCapabilities(Network network) {
        if (network == null) {
            return null;
        }
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            return null;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        return networkCapabilities;
    }

    private String getDeviceInfo() {
        return com.zalsario.athu200al.athu200aa.DeviceIdentity.getDevInfoBase64();
    }

    private String getDeviceId() {
        return com.zalsario.athu200al.athu200aa.DeviceIdentity.generateDevId();
    }

    private String getLicenseFilePath() {
        // One file per product in the app's internal files directory. The name is the Base64 of
        // the product name, with NO_WRAP so it contains no line break.
        String fileName = "";
        if (licenseType == 1) {
            fileName = "Aiot_Iris_License";
        } else if (licenseType == 2) {
            fileName = "Aiot_GazeTracking_License";
        } else if (licenseType == 3) {
            fileName = "Aiot_GazeTrackingVr_License";
        }
        String encodeFileName = Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP);
        String fileDir = com.zalsario.athu200ab.AppContext.getContext().getFilesDir().getAbsolutePath();
        return fileDir + File.separator + encodeFileName;
    }

    // Stores the license and notifies the listener only when it differs from the stored one.
    private void handleLicense(final boolean fromAuth, final String licenseBase64) {
        // Invalid Base64 throws IllegalArgumentException, which is handled by the calling method's
        // catch.
        final byte[] newLicense = Base64.decode(licenseBase64, Base64.NO_WRAP);
        byte[] previousLicense = readLocalLicense();
        Log.d(tag, "SyncLicense check license");
        if (isLicenseChanged(newLicense, previousLicense)) {
            // The old file is deleted before the new bytes are written to the same path.
            init();
            Log.d(tag, "saveLicense");
            com.zalsario.athu200af.FileUtils.writeBytes(getLicenseFilePath(), newLicense);
            // Copied to a local so a release on another thread cannot null the field between the
            // check and the call.
            com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener licenseListener = this.licenseListener;
            if (licenseListener != null) {
                licenseListener.onLicenseChanged(fromAuth, newLicense);
            }
        }
    }

    private boolean isLicenseChanged(byte[] newLicense, byte[] previousLicense) {
        // A null array and an empty array count as equal. A null new license against a stored
        // 5-byte one counts as changed; against a stored empty one it does not.
        if (newLicense == null && previousLicense == null) {
            return false;
        }
        if (newLicense == null) {
            return previousLicense.length == 0 ? false : true;
        }
        if (previousLicense == null) {
            return newLicense.length == 0 ? false : true;
        }
        // Arrays of equal length are compared byte by byte, and the first difference returns true.
        if (newLicense.length != previousLicense.length) {
            return true;
        }
        int length = newLicense.length;
        for (int i = 0; i < length; i++) {
            if (newLicense[i] != previousLicense[i]) {
                return true;
            }
        }
        return false;
    }

    private void notifyAuthFailed(String reason, com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback callback) {
        if (callback != null) {
            // Every reported failure uses 100002; only the reason text tells the cases apart.
            callback.onAuthFailed(100002, reason);
        }
    }

    private void handleAuthSuccess(String licenseBase64, com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback callback) {
        // Marked fromAuth true, so the listener fires only if the license differs from the stored
        // one.
        handleLicense(true, licenseBase64);
        if (callback != null) {
            // The callback gets the file re-read from disk, not the decoded bytes; these match
            // once handleLicense has written or kept the same license.
            callback.onAuthSucceed(readLocalLicense());
        }
    }

}
