/*
 * Gathers device, app, network and identity data through a singleton that holds the application
 * context, plus static helpers that need no instance. Identifier lookups chain fallbacks.
 * getMacAddress tries WifiInfo, then getMacAddressNormal, then the first interface with a hardware
 * address, then busybox output. getSerialnoAccount tries the MAC, the IMEI, a stored UUID, the
 * serial property and finally a combined string, hashing any result longer than 32 characters. The
 * stored UUID is read from a file under the path chosen by getPath and is written both there and
 * under internal files.
 */
package com.dallatro.androidtounity.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceHelper {
    /**
     * Relative path "/UTips/UUID" (built with the platform separator) that getUniversalID and
     * saveUUID append to a base directory to find the persisted identifier.
     */
    private static String filePath = File.separator + "UTips" + File.separator + "UUID";
    /**
     * Lazily created by getInstance. It is never reset, so the first non-null context wins for the
     * life of the process.
     */
    private static DeviceHelper deviceHelper;
    private Context context;

    private DeviceHelper(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not pin an Activity or other short-lived context.
        this.context = context.getApplicationContext();
    }

    private String bytesToString(byte[] bytes) {
        // Null or empty input yields null rather than "", which getMachineHardwareAddress relies
        // on to skip interfaces without an address.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            //以两位大写十六进制形式追加每个字节，并以冒号分隔
            stringBuilder.append(String.format("%02X:", b));
        }
        // Each byte adds three characters, so six bytes give 18 characters before trimming and 17
        // after, such as "00:1A:2B:3C:4D:5E". Unlike the lowercase formatting used elsewhere, this
        // produces uppercase hex.
        if (stringBuilder.length() > 0) {
            //删除末尾多余的冒号
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * 执行命令，返回第一行包含filter的输出
     *
     * @param command
     * @param filter
     * @return
     */
    private String callCmd(String command, String filter) {
        // Runs the command and reads stdout line by line until a line contains filter; that line
        // replaces any text gathered before it. If the stream ends first, line is null and so is
        // the result. If an exception is thrown, whatever had been accumulated so far, or "", is
        // returned.
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(command); //执行命令
            InputStreamReader is = new InputStreamReader(proc.getInputStream());//取得命令结果的输出流
            BufferedReader br = new BufferedReader(is);//用一个读输出流类去读
            while ((line = br.readLine()) != null && line.contains(filter) == false)//逐行
            {
                result += line;
            }
            result = line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns the text after its first colon and
     * following whitespace. For example, "Processor\t: AArch64 Processor rev 4" gives "AArch64
     * Processor rev 4". A first line without a colon makes arrayOfString[1] throw an index
     * exception, which these catch blocks do not handle.
     */
    public static String getCpuName() {
        try {
            String str1 = "/proc/cpuinfo";
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr);
            String str2 = localBufferedReader.readLine();
            String[] arrayOfString = str2.split(":\\s+", 2);
            for (int i = 0; i < arrayOfString.length; i++) {
            }
            return arrayOfString[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getCurrentNetworkHardwareAddress() throws SocketException {
        // Returns the hardware address of the first interface that has a non-loopback IPv4 address
        // and a readable MAC, formatted as lowercase colon-separated hex. Interfaces without
        // addresses or MACs are skipped. Returns null when none qualify.
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        if (nis == null) {
            return null;// outta here, can't get interfaces
        }
        List<NetworkInterface> interfaces = Collections.list(nis);

        // search all network interfaces
        for (NetworkInterface nif : interfaces) {
            Enumeration<InetAddress> ias = nif.getInetAddresses();
            if (ias == null) {
                continue;// outta here, can't get addresses for this
                // interface
            }
            List<InetAddress> addresses = Collections.list(ias);

            // first non-loopback address is my IP address
            for (InetAddress ia : addresses) {
                // have to check that is it IPv4 Address
                if (!ia.isLoopbackAddress() && (ia instanceof Inet4Address)) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        continue;// outta here, can't retrieve the MAC address
                    }
                    // convert to hex string
                    StringBuilder macHex = new StringBuilder();
                    for (byte b : mac) {
                        macHex.append(String.format("%02x:", b));
                    }
                    // strip off extra ":"
                    if (macHex.length() > 0) {
                        macHex.deleteCharAt(macHex.length() - 1);
                    }
                    // send it back, we're done
                    return macHex.toString();
                }
            }
        }
        // went through all the interfaces, didn't find correct values
        return null;
    }

    /**
     * 通过vold.fstab中的挂载项查找存在的外接存储目录
     *
     * @return 存在的挂载目录列表
     */
    private static ArrayList<String> getDevMountList() {
        // Splits the vold.fstab content on single spaces and, for each token containing dev_mount,
        // takes the token two places later as the mount path. For example, "dev_mount sdcard
        // /mnt/sdcard auto" yields "/mnt/sdcard" if that path exists. If dev_mount appears near
        // the end, i + 2 runs past the array, and the catch returns the paths found so far.
        ArrayList<String> out = new ArrayList<String>();
        try {
            String content = FileUtils.readFile("/system/etc/vold.fstab");
            if (content != null) {
                String[] toSearch = content.split(" ");
                for (int i = 0; i < toSearch.length; i++) {
                    if (toSearch[i].contains("dev_mount")) {
                        if (new File(toSearch[i + 2]).exists()) {
                            out.add(toSearch[i + 2]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * 外置Sdcard的路径.
     *
     * @return
     */
    public static String getExternalSdCardPath(Context mContext) {
        // Prefers the app's external files directory when external storage is mounted. Otherwise
        // it checks whether a test.txt file exists or can be created there. If both checks fail or
        // throw, it falls back to the vold.fstab mount points, and returns null when none of them
        // works.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(mContext.getExternalFilesDir("").getAbsolutePath());

                return path.getAbsolutePath();
            } else {
                // not mounted: check whether the app's external files dir is still writable
                File rootPath = new File(mContext.getExternalFilesDir("").getAbsolutePath());
                File temp = new File(rootPath.getAbsolutePath() + "/test.txt");
                if (temp.exists()) {
                    return rootPath.getAbsolutePath();
                } else {
                    temp.createNewFile();
                    if (temp.exists()) {
                        return rootPath.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each writable mount point becomes the candidate and is probed by creating and deleting a
        // timestamped directory. A failed probe clears the candidate, so the result is the last
        // writable mount point unless a later writable one fails its probe. Non-writable entries
        // leave the candidate untouched.
        Iterator iter = getDevMountList().iterator();
        File mountedRoot = null;
        while (iter.hasNext()) {
            String path = (String) iter.next();
            File root = new File(path);
            if (root.isDirectory() && root.canWrite()) {
                mountedRoot = root;
                SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
                String dateString = format.format(new Date());
                File file = new File(root.getAbsolutePath(), "test_" + dateString);
                if (file.mkdirs()) {
                    file.delete();
                } else {
                    mountedRoot = null;
                }
            }
        }

        if (mountedRoot != null) {
            File rootPath = new File(mountedRoot.getAbsolutePath());
            return rootPath.getAbsolutePath();
        }

        return null;
    }


    /**
     * Reads the first line of the interface's sysfs address file through a cat process. Any
     * failure closes the reader and returns null, and an empty line also becomes null, so callers
     * only need a null check.
     */
    private String getHardwareAddressFromShell(String interfaceName) {
        //bufferedReader用于读取Mac文件
        BufferedReader bufferedReader = null;
        String line;

        try {
            //终端执行cat命令
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/" + interfaceName + "/address");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = bufferedReader.readLine();
        } catch (Throwable ignored) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable ignored1) {
            }
            return null;
        }

        try {
            bufferedReader.close();
        } catch (Throwable ignored) {
        }

        return TextUtils.isEmpty(line) ? null : line;
    }

    /**
     * Not synchronized, so concurrent first calls may each build an instance. A null context
     * before the first creation returns null, and contexts passed after creation are ignored.
     */
    public static DeviceHelper getInstance(Context context) {
        if (deviceHelper == null && context != null) {
            deviceHelper = new DeviceHelper(context);
        }
        return deviceHelper;
    }

    /**
     * 通过WifiInfo获取本地Mac地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        // Nothing here is null-checked, so a missing WifiManager or WifiInfo throws. getMacAddress
        // catches that and returns null without trying its later sources.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String str = info.getMacAddress();
        return str;
    }

    /**
     * Falls back to internal app storage only when getExternalSdCardPath returns null, so the
     * result is always a directory path string.
     */
    public static String getPath(Context mContext) {
        String externalSdCardPath = getExternalSdCardPath(mContext);
        if (externalSdCardPath == null) {
            return mContext.getFilesDir().getAbsolutePath();
        } else {
            return externalSdCardPath;
        }
    }

    //获取屏幕高宽
    public static int[] getScreenSize(Context context) {
        // Calls Display.getRealSize through reflection to get the full physical pixel size,
        // including system bars. Any failure, including a missing window manager, yields {0, 0}.
        WindowManager windowManager = null;
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Throwable e) {
        }
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            try {
                Point size = new Point();
                //通过反射获取Display的getRealSize方法
                Method method = display.getClass().getMethod("getRealSize", Point.class);
                //param1：要调用方法的对象，param2：调用方法的参数
                method.setAccessible(true);
                method.invoke(display, size);
                return new int[]{size.x, size.y};
            } catch (Throwable e) {
            }

        }
        return new int[]{0, 0};
    }

    /**
     * Wraps Context.getSystemService and swallows any throwable, so callers only have to handle a
     * null result.
     */
    private Object getSystemService(String name) {
        Object object = null;
        try {
            object = context.getSystemService(name);
        } catch (Throwable e) {
        }

        return object;
    }

    public static String getUniversalID(Context mContext) {
        // The stored value is read first, so once a UUID has been saved, later calls return the
        // same text. The value depends on getPath, so if the external path changes between runs, a
        // new ID may be derived.
        String universalID = FileUtils.readFile(getPath(mContext) + filePath);
        if (universalID == null || universalID.equals("")) {
            // Prefixing "" turns a null ANDROID_ID into the text "null", which then gets hashed
            // like any other ID.
            String androidID = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // A name-based UUID is derived from the Android ID, so reinstalls on the same
                // device reproduce the same value. For the one fixed ID value checked here, or if
                // encoding fails, a random UUID is used instead.
                universalID = ("9774d56d682e549c".equals(androidID)
                        ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidID.getBytes("utf8"))).toString();
            } catch (Exception e) {
                universalID = UUID.randomUUID().toString();
            }
            try {
                if (!universalID.equals("")) {
                    saveUUID(mContext, universalID);
                }
            } catch (Exception e) {
                Log.e("DeviceHelper", "getUniversalID=" + e);
            }
        }

        return universalID;
    }

    private boolean isSystemApp(PackageInfo pi) {
        // FLAG_SYSTEM is bit value 1, so the masked result equals 1 exactly when the flag is set.
        // An updated system app also counts as a system app.
        boolean isSysApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        boolean isSysUpd = (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return isSysApp || isSysUpd;
    }

    /**
     * Collects every interface that has a hardware address, keyed by name in lowercase hex form.
     * The addresses are then ordered by name group: wlan first, then eth, rev_rmnet, dummy,
     * usbnet, rmnet_usb and all others, sorted alphabetically within each group. For example, the
     * names eth0, wlan1, wlan0 come out as wlan0, wlan1, eth0.
     */
    private String[] listNetworkHardwareAddress() throws SocketException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if (networkInterfaces == null) {
            return null;
        }
        List<NetworkInterface> interfaces = Collections.list(networkInterfaces);
        Map<String, String> companion = new HashMap<String, String>();
        for (NetworkInterface ni : interfaces) {
            byte[] mac = ni.getHardwareAddress();
            if (mac != null) {
                // convert to hex string
                StringBuilder macHex = new StringBuilder();
                for (byte b : mac) {
                    macHex.append(String.format("%02x:", b));
                }
                // strip off extra ":"
                if (macHex.length() > 0) {
                    macHex.deleteCharAt(macHex.length() - 1);
                }
                companion.put(ni.getName(), macHex.toString());
            }
        }

        List<String> nameList = new ArrayList<String>(companion.keySet());
        List<String> wlanList = new ArrayList<String>();
        List<String> ethList = new ArrayList<String>();
        List<String> revRmnetList = new ArrayList<String>();
        List<String> dummyList = new ArrayList<String>();
        List<String> usbnetList = new ArrayList<String>();
        List<String> rmnetUsbList = new ArrayList<String>();
        List<String> otherList = new ArrayList<String>();

        // The first matching prefix decides the group, and this loop empties nameList so that it
        // can be refilled in group order below.
        while (nameList.size() > 0) {
            String name = nameList.remove(0);
            if (name.startsWith("wlan")) {
                wlanList.add(name);
            } else if (name.startsWith("eth")) {
                ethList.add(name);
            } else if (name.startsWith("rev_rmnet")) {
                revRmnetList.add(name);
            } else if (name.startsWith("dummy")) {
                dummyList.add(name);
            } else if (name.startsWith("usbnet")) {
                usbnetList.add(name);
            } else if (name.startsWith("rmnet_usb")) {
                rmnetUsbList.add(name);
            } else {
                otherList.add(name);
            }
        }

        Collections.sort(wlanList);
        Collections.sort(ethList);
        Collections.sort(revRmnetList);
        Collections.sort(dummyList);
        Collections.sort(usbnetList);
        Collections.sort(rmnetUsbList);
        Collections.sort(otherList);

        nameList.addAll(wlanList);
        nameList.addAll(ethList);
        nameList.addAll(revRmnetList);
        nameList.addAll(dummyList);
        nameList.addAll(usbnetList);
        nameList.addAll(rmnetUsbList);
        nameList.addAll(otherList);

        String[] ret = new String[nameList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = companion.get(nameList.get(i));
        }
        return ret;
    }

    /**
     * The same value is written to both the external path and internal files, so getUniversalID
     * can find it even if getPath later changes its choice.
     */
    private static void saveUUID(Context mContext, String universalID) {
        FileUtils.writeFile(getExternalSdCardPath(mContext) + filePath, universalID);
        FileUtils.writeFile(mContext.getFilesDir().getAbsolutePath() + filePath, universalID);
    }

    /**
     * Reports true only when the result equals PERMISSION_GRANTED. On API 23 and above, the result
     * starts as denied (-1) and changes only if the reflective checkSelfPermission call returns a
     * value.
     */
    public boolean checkPermission(String permission) {
        int ret = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0后的系统使用context.checkSelfPermission方法
            ret = -1; // PackageManager.PERMISSION_DENIED;
            try {
                //反射，获取Context类
                ReflectHelper.importClass("android.content.Context");
                //反射，动态执行Context中的checkSelfPermission
                Integer iRet = (Integer) ReflectHelper.invokeInstanceMethod(context, "checkSelfPermission", permission);
                if (iRet != null) {
                    ret = iRet.intValue();
                }
            } catch (Throwable ignored) {
            }
        } else {
            //23之前的版本走旧的接口
            ret = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            // Only this PackageManager result is kept, because it overwrites the value from the
            // line above.
            ret = context.getPackageManager().checkPermission(permission, getPackageName());

        }

        return ret == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Binds to the Google Play services advertising-ID service, waits up to 1500 ms for the
     * binder, and reads the ID string from a raw binder transaction. Service callbacks arrive on
     * the main thread, so calling this there lets the wait time out and return null. Any failure,
     * including a null binder or a remote exception rethrown by readException, yields null.
     */
    public String getAdvertisingID() {
        try {
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            GSConnection conn = new GSConnection();
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            IBinder binder = conn.takeBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            String id = reply.readString();
            reply.recycle();
            data.recycle();
            return id;
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * Reads the version name of any installed package. If the package is not found or any other
     * throwable occurs, it returns "1.0".
     */
    public String getAiqiyiAppVersionName(String packageName) {
        String appName = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appName = packageInfo.versionName;
        } catch (Throwable e) {
        }
        return appName;
    }

    public String getAlldeviceInfo() {
        // Joins the serial, MAC and IMEI with "&", skipping empty parts so that no separator is
        // left dangling. For example, a 3-character serial, a 17-character MAC and a 15-character
        // IMEI give 3+1+17+1+15 = 37 characters. Because that exceeds 32, the string is replaced
        // by MD5Util.getMD5String of it.
        StringBuffer buffer = new StringBuffer();
        String serialNo = getSerialno();
        String macAdd = getMacAddress();
        String imeiNo = getIMEI();
        if (!TextUtils.isEmpty(serialNo)) {
            buffer.append(serialNo);
        }

        if (!TextUtils.isEmpty(macAdd)) {
            if (!TextUtils.isEmpty(serialNo)) {
                buffer.append("&");
            }
            buffer.append(macAdd);
        }

        if (!TextUtils.isEmpty(imeiNo)) {
            if (!TextUtils.isEmpty(macAdd) || !TextUtils.isEmpty(serialNo)) {
                buffer.append("&");
            }
            buffer.append(imeiNo);
        }

        int len = buffer.toString().length();
        String ret = buffer.toString();
        if (len > 32) {
            ret = MD5Util.getMD5String(ret);
        }
        return ret;
    }

    public String getAndroidID() {
        String androidID = "";
        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }


    /**
     * 获取应用名称
     *
     * @return String appName
     */
    public String getAppName() {
        // Tries ApplicationInfo.name first, then the label resource string when labelRes is
        // positive, then nonLocalizedLabel. String.valueOf turns a null label into the text
        // "null".
        String ret = context.getApplicationInfo().name;
        if (ret != null) {
            return ret;
        }
        int res = context.getApplicationInfo().labelRes;
        if (res > 0) {
            return context.getString(res);
        }
        return String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
    }

    /**
     * Synchronized, unlike the other getters. On failure it logs and returns null, while
     * getPackageName returns the context value directly.
     */
    public synchronized String getAppPackageName() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to 0 when the package lookup fails.
     */
    public int getAppVersion() {
        int verCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verCode = packInfo.versionCode;
        } catch (Throwable e) {
        }
        return verCode;
    }

    /**
     * Defaults to "1.0" when the lookup fails. This uses the same pattern as
     * getAiqiyiAppVersionName, but for this app's own package.
     */
    public String getAppVersionName() {
        String appName = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.versionName;
        } catch (Throwable e) {
        }
        return appName;
    }

    /**
     * 获取wifi路由器的BSSID
     *
     * @return
     */
    public String getBssid() {
        // Returns null when there is no WifiManager, no connection info, or no BSSID.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String bssid = ((null == wifiInfo) ? null : (null == wifiInfo.getBSSID()) ? null : wifiInfo.getBSSID());
        if (null == bssid) {
            return null;
        } else {
            return bssid;
        }
    }

    /**
     * 获取运营商
     *
     * @return String
     */
    public String getCarrier() {
        // Returns the SIM operator code, or the text "-1" when there is no telephony manager or
        // the code is empty, so callers never get null.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return "-1";
        }
        String carrier = tm.getSimOperator();
        if (!TextUtils.isEmpty(carrier)) {
            return carrier;
        }

        return "-1";
    }

    /**
     * 获取字母&数字组合
     *
     * @param length
     * @return
     */
    public String getCharAndNumr(int length) {
        // 1.毫秒数和启动时间的异或运算
        long ts = System.currentTimeMillis() ^ SystemClock.elapsedRealtime();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ts);
        String type = "";//随机插入小写字母或在尾部追加数字
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            type = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(type)) {
                stringBuffer.insert(i + 1, (char) (random.nextInt(26) + 97));
            } else if ("num".equalsIgnoreCase(type)) {
                stringBuffer.insert(stringBuffer.length(), String.valueOf(random.nextInt(10)));
            }
        }
        // substring(0, 40) needs at least 40 characters. The timestamp supplies only about 13 to
        // 19 digits, so length must be large enough to make up the rest, or a
        // StringIndexOutOfBoundsException is thrown.
        return stringBuffer.toString().substring(0, 40);
    }


    public String getDeviceBoard() {
        return Build.BOARD;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 返回Device类型
     *
     * @return NO_UI, DESK, CAR, TELEVISION, APPLIANCE, WATCH or UNDEFINED
     */
    public String getDeviceType() {
        // UI_MODE_TYPE_NORMAL maps to "NO_UI". Any mode not listed, or a missing UiModeManager,
        // gives "UNDEFINED".
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            switch (uiModeManager.getCurrentModeType()) {
                case Configuration.UI_MODE_TYPE_TELEVISION:
                    return "TELEVISION";
                case Configuration.UI_MODE_TYPE_APPLIANCE:
                    return "APPLIANCE";
                case Configuration.UI_MODE_TYPE_CAR:
                    return "CAR";
                case Configuration.UI_MODE_TYPE_DESK:
                    return "DESK";
                case Configuration.UI_MODE_TYPE_WATCH:
                    return "WATCH";
                case Configuration.UI_MODE_TYPE_NORMAL:
                    return "NO_UI";
            }
        }
        return "UNDEFINED";
    }

    public String getHARDWARE() {
        return Build.HARDWARE;
    }

    /**
     * Reads the device ID only when checkPermission grants READ_PHONE_STATE. A missing manager, a
     * denied permission, any throwable, or an empty value all give null.
     */
    @SuppressLint("MissingPermission")
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return null;
        String imei = null;
        try {
            if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                imei = tm.getDeviceId();
            }
        } catch (Throwable t) {
        }
        if (TextUtils.isEmpty(imei)) {
            return null;
        } else {
            return imei;
        }
    }


    public ArrayList<HashMap<String, String>> getInstalledApp(boolean includeSystemApp) {
        // Each entry maps "pkg", "name" and "version" to the package name, label and version name.
        // Any throwable discards the partial list and returns an empty one.
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
            for (PackageInfo packageInfo : packages) {
                if (!includeSystemApp) {
                    // Only display the non-system app info
                    PackageInfo pi = packageInfo;
                    if (isSystemApp(pi))
                        continue;
                }

                HashMap<String, String> item = new HashMap<String, String>();
                // Add package name
                item.put("pkg", packageInfo.packageName);
                // Add app name
                item.put("name", packageInfo.applicationInfo.loadLabel(pm).toString());
                // Add version name
                item.put("version", packageInfo.versionName);
                // Add to ret object
                ret.add(item);
            }
            return ret;
        } catch (Throwable t) {
            return new ArrayList<HashMap<String, String>>();
        }
    }


    /**
     * Returns the text "-1" only when there is no telephony manager. Otherwise it passes through
     * whatever getLine1Number gives, which may be null.
     */
    @SuppressLint("MissingPermission")
    public String getLine1Number() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return "-1";
        }

        return tm.getLine1Number();
    }


    /**
     * 通过busybox ifconfig的输出获取Mac地址
     */
    public String getLocalMacAddressFromBusybox() {
        // When callCmd finds no line containing HWaddr it returns null, and this method then
        // returns the fixed error text. getMacAddress treats that text as a non-empty result.
        String result = "";
        String Mac = "";
        result = callCmd("busybox ifconfig", "HWaddr");

        //如果返回的result == null，则说明网络不可取
        if (result == null) {
            return "网络异常";
        }

        //对该行数据进行解析
        //例如：eth0      Link encap:Ethernet  HWaddr 00:11:22:33:44:55
        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // Takes the text after "HWaddr" up to, but not including, the line's last character.
            Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            result = Mac;
        }
        return result;
    }

    /**
     * @return The user's primary mac address. Could be null
     */
    public String getMacAddress() {
        // Each source is tried only when the previous one gave an empty result. A thrown exception
        // skips the remaining sources and returns null.
        String ret = null;
        try {
            // 1.本地Mac地址
            ret = getLocalMacAddressFromWifiInfo(context);

            // 2.MacAddress方法
            if (TextUtils.isEmpty(ret)) {
                ret = getMacAddressNormal();

                // If still empty
                // 3.硬件接口方法
                if (TextUtils.isEmpty(ret)) {
                    ret = getMachineHardwareAddress();
                    //4.Busybox获取Mac方法
                    if (TextUtils.isEmpty(ret)) {
                        ret = getLocalMacAddressFromBusybox();
                    }
                }
            }

            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMacAddressNormal() {
        // On API 23 and above, it tries the wlan0 sysfs address, then the interface with a
        // non-loopback IPv4 address, then the first entry of the name-ordered interface list. It
        // falls through to WifiInfo only if all three give null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String hardwareAddress = null;
            try {
                hardwareAddress = getHardwareAddressFromShell("wlan0");
            } catch (Throwable e) {
            }

            if (hardwareAddress == null) {
                try {
                    hardwareAddress = getCurrentNetworkHardwareAddress();
                } catch (Throwable e) {
                }
            }

            if (hardwareAddress == null) {
                try {
                    String[] hardwareAddresses = listNetworkHardwareAddress();
                    if (hardwareAddresses.length > 0) {
                        hardwareAddress = hardwareAddresses[0];
                    }
                } catch (Throwable e) {
                }
            }

            if (hardwareAddress != null) {
                return hardwareAddress;
            }
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = ((null == wifiInfo) ? null : (null == wifiInfo.getMacAddress()) ? null : wifiInfo
                .getMacAddress());
        if (null == macAddress) {
            return null;
        } else {
            return macAddress;
        }
    }

    /**
     * Returns the uppercase address of the first interface, in enumeration order, that has a
     * non-empty hardware address. An interface whose lookup throws is logged and skipped. Returns
     * null if none has an address.
     */
    public String getMachineHardwareAddress() {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        String hardWareAddress = null;
        if (interfaces == null) return null;
        NetworkInterface iF = null;
        while (interfaces.hasMoreElements()) {
            iF = interfaces.nextElement();
            try {
                hardWareAddress = bytesToString(iF.getHardwareAddress());
                if (hardWareAddress == null) continue;
                break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }


    /**
     * 无线运营商名称
     **/
    public String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        return tm.getNetworkOperator();
    }

    public String getOSCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getOSLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return Android's API level as a string
     */
    public String getOSVersion() {
        // The API level as text, such as "33".
        return String.valueOf(getOSVersionInt()).trim();
    }

    public int getOSVersionInt() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * @return The Android's version name, such as 2.2, 2.1-update1
     */
    public String getOSVersionName() {
        String str = Build.VERSION.RELEASE;
        str = str.trim();
        return str;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * @return android
     */
    public String getPlatformCode() {
        return "android";
    }


    public String getProductManufacturer() {
        // Reads the system property through reflection, and trims it. getSystemPropertiesString
        // returns "" on failure, so trim has a non-null string in that case.
        return getSystemPropertiesString(context, "ro.product.manufacturer").trim();
    }

    public String getProductdevice() {
        return getSystemPropertiesString(context, "ro.product.device").trim();
    }

    public JSONArray getRunningApp() {
        // Returns the process names of the running app processes the ActivityManager reports, or
        // an empty array when the manager or the list is missing.
        JSONArray ret = new JSONArray();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return ret;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return ret;
        }
        for (ActivityManager.RunningAppProcessInfo app : runningAppProcesses) {
            ret.put(app.processName);
        }
        return ret;
    }

    public String getRunningAppStr() throws JSONException {
        JSONArray ret = getRunningApp();
        // Joins the running process names with commas and no trailing separator. For example,
        // ["a", "b"] becomes "a,b".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ret.length(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.valueOf(ret.get(i)));
        }
        return sb.toString();
    }

    /**
     * 获取wifi路由器的名称
     *
     * @return
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Strips the quotation marks that WifiInfo puts around SSIDs. Returns null only when there
        // is no manager or no connection info.
        String ssid = ((null == wifiInfo) ? null : wifiInfo.getSSID().replace("\"", ""));
        if (null == ssid) {
            return null;
        } else {
            return ssid;
        }
    }

    /**
     * get the device resolution
     *
     * @return device resolution
     */
    public String getScreenSize() {
        // Width and height are swapped outside portrait orientation. For example, a 2340x1080
        // reading in landscape is reported as "1080x2340".
        int[] screenSize = DeviceHelper.getScreenSize(context);
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? (screenSize[0] + "x" + screenSize[1]) : (screenSize[1] + "x" + screenSize[0]);
    }

    public String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getSerialno() {
        String serial = null;

        try {
            // Calls the static SystemProperties.get(key, default) through reflection, so "unknown"
            // comes back when the property is unset. Returns null only if the reflection itself
            // fails.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Throwable t) {
        }

        return serial;
    }

    public String getSerialnoAccount() {
        //账户唯一标识：依次尝试Mac地址、IMEI、UUID、序列号、设备信息组合
        String accountID = getMacAddress();
        if (TextUtils.isEmpty(accountID)) {
            accountID = getIMEI();
            if (TextUtils.isEmpty(accountID)) {
                accountID = getUniversalID(context);
            }
        }
        if (TextUtils.isEmpty(accountID)) {
            accountID = getSerialno();
            if (TextUtils.isEmpty(accountID)) {
                try {
                    if (TextUtils.isEmpty(accountID)) {
                        accountID = getAlldeviceInfo();
                    }
                } catch (Exception e) {

                }
            }
        }

        // Results longer than 32 characters are hashed. A 17-character MAC is kept as is, while a
        // 36-character UUID is replaced by its MD5Util digest.
        int len = accountID.length();
        if (len > 32) {
            accountID = MD5Util.getMD5String(accountID);
        }
        return accountID;
    }

    @SuppressLint("MissingPermission")
    public String getSimSerialNumber() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return "-1";
        }

        return tm.getSimSerialNumber();
    }

    //读取系统属性
    public String getSystemPropertiesString(Context context, String key) {

        // Uses the one-argument SystemProperties.get, loaded through the given context's class
        // loader. Returns "" on any failure.
        String text = "";
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});
            final Object[] params = new Object[1];
            params[0] = new String(key);
            text = (String) method.invoke(SystemProperties, params);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * 1.adb调试
     * 2.MIDI设备
     * 3.其他
     */
    public int getUSBType() {

        // Examines only interface 0 of each attached USB device. A device whose first interface
        // has class 3 and subclass 0 sets the first flag, and one with class 3 and subclass 1 sets
        // the second. Any exception stops scanning, and the flags found so far are kept.
        Boolean includeADB = false;
        Boolean includeMIDI = false;

        try {
            UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

            if (deviceList.size() > 0) {
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

                while (deviceIterator.hasNext()) {
                    UsbDevice usb_device = deviceIterator.next();

                    UsbInterface usb_interface = usb_device.getInterface(0);
                    int class_id = usb_interface.getInterfaceClass();
                    int sub_class_id = usb_interface.getInterfaceSubclass();

                    if (class_id == 3 && sub_class_id == 0) {
                        includeADB = true;
                    } else if (class_id == 3 && sub_class_id == 1) {
                        includeMIDI = true;
                    }
                }
            }
        } catch (Exception e) {
        }

        // The first flag takes priority over the second. The method returns 1 or 2 accordingly, or
        // 3 when neither flag was set.
        if (includeADB) {
            return 1;
        } else if (includeMIDI) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 获取厂商信息
     *
     * @return
     */
    public String getVendor() {
        return getSystemPropertiesString(context, "ro.vendor").trim();
    }

    /**
     * hideSoftInput
     *
     * @param v view whose window token is used
     */
    public void hideSoftInput(View v) {
        // Hides the keyboard attached to the window of the given view. The view must be attached
        // to a window so that it has a window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A pid of zero or less means the calling process. The result is true when the named process
     * matches the package name, which is the default name of an app's main process.
     */
    public boolean isMainProcess(int pid) {
        // 获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的app
        // 遍历进程列表查看是否有匹配当前pid
        if (activityManager.getRunningAppProcesses() == null) {
            // When no process list is available, only a request about the calling process is
            // answered true.
            return pid <= 0;
        }

        if (pid <= 0) {
            pid = android.os.Process.myPid();
        }

        String currentProcName = null;
        for (RunningAppProcessInfo rapi : activityManager.getRunningAppProcesses()) {
            if (rapi.pid == pid) {
                currentProcName = rapi.processName;
                break;
            }
        }
        return getPackageName().equals(currentProcName);
    }

    public boolean isMainProcess(Context context, int pid) {
        // The context argument is ignored, and the singleton's own context is used instead.
        return isMainProcess(pid);

    }

    public HashMap<String, String> ping(String host, int count, int timeout) {
        String line;
        String[] cmdLine;
        Process p;
        InputStreamReader reader;
        BufferedReader bufferedReader;
        int lostCounter;
        float delay;
        float minDelay = 0;

        int realCount = 0;

        float totalDelay = 0;
        float maxDelay = 0;

        // The timeout value is passed to ping's -s option as the payload size. Reply lines
        // therefore announce that size plus 8 header bytes; for example, 56 gives "64 bytes from".
        int lineBytes = timeout + 8;
        ArrayList<Float> delays = new ArrayList<Float>();
        try {
            // pass each argument separately so the host cannot add further options
            cmdLine = new String[]{"ping", "-c", String.valueOf(count), "-s", String.valueOf(timeout), host};
            p = Runtime.getRuntime().exec(cmdLine);
            reader = new InputStreamReader(p.getInputStream());
            bufferedReader = new BufferedReader(reader);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith(lineBytes + " bytes from")) {
                    if (line.endsWith("ms")) {
                        line = line.substring(0, line.length() - 2).trim();
                    } else if (line.endsWith("s")) {
                        line = line.substring(0, line.length() - 1).trim();
                        line += "000";
                    }

                    int index = line.indexOf("time=");
                    if (index > 0) {
                        index += 5;
                        String d = line.substring(index).trim();
                        try {
                            delays.add(Float.parseFloat(d));
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            p.waitFor();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Loss is reported as a count, not a percentage: it is the requested count minus the
        // parsed replies. With no replies, min, max and avg all stay 0.
        realCount = delays.size();
        lostCounter = count - delays.size();
        if (realCount > 0) {
            minDelay = Float.MAX_VALUE;
            for (int i = 0; i < realCount; i++) {
                delay = delays.get(i).floatValue();
                if (delay < minDelay)
                    minDelay = delay;
                if (delay > maxDelay)
                    maxDelay = delay;
                totalDelay += delay;
            }
        }
        float average = (0 < realCount) ? totalDelay / realCount : 0;

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("address", host);
        result.put("transmitted", String.valueOf(count));
        result.put("received", String.valueOf(realCount));
        result.put("loss", String.valueOf(lostCounter));
        result.put("min", String.valueOf(minDelay));
        result.put("max", String.valueOf(maxDelay));
        result.put("avg", String.valueOf(average));

        return result;
    }

    /**
     * showSoftInput
     *
     * @param v view whose window token is used
     */
    public void showSoftInput(View v) {
        // This toggles the keyboard, so calling it while the keyboard is already shown hides it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hands the binder from the service callback to the waiting getAdvertisingID thread through a
     * blocking queue.
     */
    private class GSConnection implements ServiceConnection {
        private final BlockingQueue<IBinder> iBinders = new LinkedBlockingQueue<IBinder>();

        boolean got = false;

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                iBinders.put(service);
            } catch (Throwable e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Usable once per connection; a second call throws IllegalStateException. Returns null if
         * no binder arrives within 1500 ms.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (got) {
                throw new IllegalStateException();
            }
            got = true;
            return iBinders.poll(1500, TimeUnit.MILLISECONDS);
        }

    }

}
