/*
 * Gathers device identifiers and storage locations for an Android app: MAC addresses from several
 * sources, IMEI, serial number, Android ID and a persisted UUID. Static helpers need only a
 * Context, while instance methods run on a lazily created singleton that holds the application
 * context and is obtained through getInstance. getUniqueId and getDeviceId combine these sources,
 * falling back from one to the next when a source yields nothing, and pass results longer than 32
 * characters through HashUtils.hash. getUniversalId reads a UUID stored under a UTips/UUID suffix
 * and, when none is found, derives one and hands it to FileUtils for both external and internal
 * storage so later calls can find it.
 */
package com.dallatro.visualrecognition.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.UUID;

public class DeviceHelper
{
    /**
     * Relative suffix appended to a base directory; getUniversalId and saveUUID both build the
     * UUID file path from it, so changing it makes previously stored UUIDs unreachable.
     */
    private static String uuidPath = File.separator + "UTips" + File.separator + "UUID";
    /**
     * Created on the first getInstance call that passes a non-null context, then reused for every
     * later call.
     */
    private static DeviceHelper instance = null;
    private Context context;

    private DeviceHelper(Context context)
    {
        // Keeps the application context so the singleton does not hold on to the Activity or
        // Service that first asked for it.
        this.context = context.getApplicationContext();
    }

    // Returns the first output line containing the token, or null if none does
    private String execCommand(String cmd, String match)
    {
        String result = "";
        String line;
        Process p = null;
        try
        {
            // Runtime.exec(String) runs without a shell and splits the command on whitespace, so
            // pipes or redirection in cmd are not interpreted.
            p = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(p.getInputStream());
            BufferedReader br = new BufferedReader(is);
            while (true)
            {
                line = br.readLine();
                // Stops at end of output or at the first matching line and returns that line
                // without the accumulated text; the concatenated result is only returned when an
                // exception ends the loop.
                if ((line == null) || (line.contains(match))) {
                    return line;
                }
                result = result + line;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (p != null) {
                // Destroying the process in finally ends the command even if it is still writing
                // output after the matching line.
                p.destroy();
            }
        }
        return result;
    }

    /**
     * Formats each byte as two uppercase hex digits plus a colon, then drops the trailing colon,
     * so bytes {0x0A, (byte)0xFF} give "0A:FF". Null or empty input gives null, which
     * getMacFromInterfaces uses to move on to the next interface.
     */
    private String bytesToMac(byte[] bytes)
    {
        if ((bytes == null) || (bytes.length == 0)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int j = bytes.length;
        for (int i = 0; i < j; i++)
        {
            byte b = bytes[i];
            sb.append(String.format("%02X:", new Object[] { Byte.valueOf(b) }));
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Returns the lowercase MAC of the first interface that has both a non-loopback IPv4 address
     * and a hardware address, or null when no interface qualifies.
     */
    private String getIpMacAddress()
            throws SocketException
    {
        // The first qualifying interface wins, so the order in which the system lists interfaces
        // decides which MAC is returned.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces == null) {
            return null;
        }
        Iterator interfaceIterator = Collections.list(interfaces).iterator();
        while (interfaceIterator.hasNext())
        {
            NetworkInterface networkInterface = (NetworkInterface)interfaceIterator.next();
            Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
            if (addrs == null) {
                continue;
            }
            Iterator addrIterator = Collections.list(addrs).iterator();
            while (addrIterator.hasNext())
            {
                InetAddress inetAddress = (InetAddress)addrIterator.next();
                if ((!inetAddress.isLoopbackAddress()) && ((inetAddress instanceof Inet4Address)))
                {
                    // An interface with an IPv4 address but no hardware address falls through to
                    // its next address and then to the next interface.
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac != null)
                    {
                        StringBuilder macBuilder = new StringBuilder();
                        int j = mac.length;
                        for (int i = 0; i < j; i++)
                        {
                            byte b = mac[i];
                            macBuilder.append(String.format("%02x:", new Object[] { Byte.valueOf(b) }));
                        }
                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }
                        return macBuilder.toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks a writable directory in three tiers: the app's external files dir when storage is
     * mounted; the same dir when a test.txt probe file there exists or can be created; and finally
     * the mount points read from vold.fstab. An exception in the first two tiers drops through to
     * the third, and null means no tier produced a directory.
     */
    public static String getExternalStoragePath(Context context)
    {
        try
        {
            if (Environment.getExternalStorageState().equals("mounted"))
            {
                File dir = new File(context.getExternalFilesDir("").getAbsolutePath());
                return dir.getAbsolutePath();
            }
            // Storage is not reported as mounted, so the external files dir is probed by creating
            // a marker file in it.
            File dir = new File(context.getExternalFilesDir("").getAbsolutePath());
            File filed = new File(dir.getAbsolutePath() + "/test.txt");
            if (filed.exists()) {
                return dir.getAbsolutePath();
            }
            filed.createNewFile();
            if (filed.exists()) {
                return dir.getAbsolutePath();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Each candidate is tested by creating a directory named test_ plus the current day and
        // time and deleting it again; the loop never breaks, so the last candidate that passes is
        // the one returned.
        ArrayList<String> storageDirs = getExternalStorageDirs();
        String outDir = null;
        Iterator<String> dirIterator = storageDirs.iterator();
        while (dirIterator.hasNext())
        {
            String s = dirIterator.next();

            File file = new File(s);
            if ((file.isDirectory()) && (file.canWrite()))
            {
                String candidate = file.getAbsolutePath();
                String testWritable = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                file = new File(candidate, "test_" + testWritable);
                if (!file.mkdirs()) {
                    // not actually writable: skip this candidate
                    continue;
                }
                file.delete();
                outDir = candidate;
            }
        }
        if (outDir != null) {
            return new File(outDir).getAbsolutePath();
        }
        return null;
    }

    /**
     * Runs cat on /sys/class/net/<interfaceName>/address and takes its first line; a failed
     * command or empty output returns macx, which stays null.
     */
    private String readMacFromSys(String interfaceName)
    {
        String macx = null;
        BufferedReader br = null;
        String mac;
        try
        {
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/" + interfaceName + "/address");
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            br = new BufferedReader(isr);
            mac = br.readLine();
        }
        catch (Throwable e)
        {
            mac = null;
        }
        finally
        {
            if (br != null) {
                try
                {
                    br.close();
                }
                catch (Throwable e2) {}
            }
        }
        return !TextUtils.isEmpty(mac) ? mac : macx;
    }

    /**
     * Writes the same UUID under both the external storage path and the internal files dir;
     * getUniversalId reads it back through getDeviceUniqueDir, which prefers the internal one.
     */
    private static void saveUUID(Context context, String uuid)
    {
        FileUtils.writeText(getExternalStoragePath(context) + uuidPath, uuid);
        FileUtils.writeText(context.getFilesDir().getAbsolutePath() + uuidPath, uuid);
    }

    /**
     * A null context before the first creation returns null; once the instance exists, the
     * argument is ignored.
     */
    public static DeviceHelper getInstance(Context context)
    {
        if ((instance == null) && (context != null)) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /**
     * Wraps Context.getSystemService so any Throwable becomes null; getImei checks for that null
     * before using the service.
     */
    private Object getSystemService(String str)
    {
        try
        {
            return this.context.getSystemService(str);
        }
        catch (Throwable e) {}
        return null;
    }

    /**
     * Splits vold.fstab on single spaces and, for each token containing dev_mount, takes the token
     * two places later as a mount path, keeping it only if that path exists; "dev_mount sdcard
     * /mnt/sdcard auto" yields /mnt/sdcard. A read failure leaves whatever was collected before
     * it.
     */
    private static ArrayList<String> getExternalStorageDirs()
    {
        ArrayList<String> res = new ArrayList();
        try
        {
            String data = FileUtils.readText("/system/etc/vold.fstab");
            if (data != null)
            {
                String[] sp = data.split(" ");
                for (int i = 0; i < sp.length; i++) {
                    if ((sp[i].contains("dev_mount")) && (new File(sp[(i + 2)]).exists())) {
                        res.add(sp[(i + 2)]);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads ro.serialno through the SystemProperties class by reflection; any reflection failure
     * leaves null.
     */
    public static String getSerialNumber()
    {
        String serialNumber = null;
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] { String.class });
            serialNumber = (String)get.invoke(c, new Object[] { "ro.serialno" });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * Asks WifiManager for the current connection's MAC; getMacAddress2 calls this first and
     * catches its exceptions.
     */
    public static String getWifiMacAddress(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService("wifi");
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Uses the internal files dir, falling back to the external storage path only when the
     * internal path is null.
     */
    public static String getDeviceUniqueDir(Context context)
    {
        String path = context.getFilesDir().getAbsolutePath();
        if (path == null) {
            path = getExternalStoragePath(context);
        }
        return path;
    }

    /**
     * A stored non-empty UUID wins. Otherwise the Android ID becomes a name-based UUID, so the
     * same ID always gives the same UUID; concatenating with "" turns a null ID into the text
     * "null", which is used like any other ID. The one ID value compared here, and any encoding
     * failure, get a random UUID instead.
     */
    public static String getUniversalId(Context context)
    {
        String uuid = FileUtils.readText(getDeviceUniqueDir(context) + uuidPath);
        if ((uuid == null) || (uuid.equals("")))
        {
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            try
            {
                UUID uuid2;
                if ("9774d56d682e549c".equals(androidId)) {
                    uuid2 = UUID.randomUUID();
                } else {
                    uuid2 = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                }
                uuid = uuid2.toString();
            }
            catch (Exception e)
            {
                uuid = UUID.randomUUID().toString();
            }
            // A failed save is only logged, so the freshly derived UUID is still returned and will
            // be derived again on the next call if nothing was stored.
            try
            {
                if (!uuid.equals("")) {
                    saveUUID(context, uuid);
                }
            }
            catch (Exception e)
            {
                Log.e("DeviceHelper", "getUniversalID=" + e);
            }
        }
        return uuid;
    }

    /**
     * Network type 1 is ConnectivityManager.TYPE_WIFI.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo wifi = manager.getNetworkInfo(1);
        boolean isWifiConnect = wifi.isConnected();
        if (isWifiConnect) {
            return true;
        }
        return false;
    }

    // MAC addresses of all interfaces, ordered by interface type and then name
    private String[] getAllMacAddresses()
            throws SocketException
    {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if (networkInterfaces == null) {
            return null;
        }
        List<NetworkInterface> list = Collections.list(networkInterfaces);
        // Keyed by interface name, so each name appears once; interfaces without a hardware
        // address are left out.
        HashMap<String, String> localAddresses = new HashMap<>();
        for (NetworkInterface networkInterface : list)
        {
            byte[] macBytes = networkInterface.getHardwareAddress();
            if (macBytes == null) {
                continue;
            }
            StringBuilder res1 = new StringBuilder();
            int j = macBytes.length;
            for (int i = 0; i < j; i++)
            {
                byte b = macBytes[i];
                res1.append(String.format("%02x:", new Object[] { Byte.valueOf(b) }));
            }
            if (res1.length() > 0) {
                res1.deleteCharAt(res1.length() - 1);
            }
            localAddresses.put(networkInterface.getName(), res1.toString());
        }
        // Names are drained from this list into prefix groups, then the list is refilled group by
        // group in the order wlan, eth, rev_rmnet, dummy, usbnet, rmnet_usb, others. Sorting is by
        // string, so wlan1 comes before wlan10 and wlan10 before wlan2. getWifiMac takes element
        // 0, so a wlan interface is chosen whenever one has a hardware address.
        List<String> interfaces = new ArrayList(localAddresses.keySet());
        List<String> mListA = new ArrayList();
        List<String> mListB = new ArrayList();
        List<String> mListC = new ArrayList();
        List<String> mListD = new ArrayList();
        List<String> mListE = new ArrayList();
        List<String> mListF = new ArrayList();
        List<String> mListOther = new ArrayList();
        while (interfaces.size() > 0)
        {
            String interfaceName = (String)interfaces.remove(0);
            if (interfaceName.startsWith("wlan")) {
                mListA.add(interfaceName);
            } else if (interfaceName.startsWith("eth")) {
                mListB.add(interfaceName);
            } else if (interfaceName.startsWith("rev_rmnet")) {
                mListC.add(interfaceName);
            } else if (interfaceName.startsWith("dummy")) {
                mListD.add(interfaceName);
            } else if (interfaceName.startsWith("usbnet")) {
                mListE.add(interfaceName);
            } else if (interfaceName.startsWith("rmnet_usb")) {
                mListF.add(interfaceName);
            } else {
                mListOther.add(interfaceName);
            }
        }
        Collections.sort(mListA);
        Collections.sort(mListB);
        Collections.sort(mListC);
        Collections.sort(mListD);
        Collections.sort(mListE);
        Collections.sort(mListF);
        Collections.sort(mListOther);
        interfaces.addAll(mListA);
        interfaces.addAll(mListB);
        interfaces.addAll(mListC);
        interfaces.addAll(mListD);
        interfaces.addAll(mListE);
        interfaces.addAll(mListF);
        interfaces.addAll(mListOther);

        // Each ordered name maps back to its MAC; with no hardware addresses the array is empty.
        String[] address = new String[interfaces.size()];
        for (int i = 0; i < address.length; i++) {
            address[i] = ((String)localAddresses.get(interfaces.get(i)));
        }
        return address;
    }

    /**
     * Joins the non-empty serial, MAC and IMEI, putting "&" only between parts that are present. A
     * 6-character serial, a 17-character MAC and a 15-digit IMEI give 6+1+17+1+15 = 40 characters,
     * over 32, so HashUtils.hash replaces the joined string. With all three empty the result is
     * the empty string.
     */
    public String getDeviceId()
    {
        StringBuffer sb = new StringBuffer();
        String serialFromProps = getSerialFromProps();
        String mac = getMacAddress2();
        String imei = getImei();
        if (!TextUtils.isEmpty(serialFromProps)) {
            sb.append(serialFromProps);
        }
        if (!TextUtils.isEmpty(mac))
        {
            if (!TextUtils.isEmpty(serialFromProps)) {
                sb.append("&");
            }
            sb.append(mac);
        }
        if (!TextUtils.isEmpty(imei))
        {
            if ((!TextUtils.isEmpty(mac)) || (!TextUtils.isEmpty(serialFromProps))) {
                sb.append("&");
            }
            sb.append(imei);
        }
        int len = sb.toString().length();
        String s = sb.toString();
        if (len > 32) {
            s = HashUtils.hash(s);
        }
        return s;
    }

    /**
     * Reads any system property by reflection through the context's class loader; any failure
     * leaves the empty string, which getVendorProperty then trims.
     */
    public String getSystemProperty(Context context, String key)
    {
        String property = "";
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class cl1 = cl.loadClass("android.os.SystemProperties");
            property = (String)cl1.getMethod("get", new Class[] { String.class }).invoke(cl1, new Object[] { new String(key) });
        }
        catch (Exception e) {}
        return property;
    }

    /**
     * On API 23 and later calls checkSelfPermission by reflection, where any failure or null
     * result leaves -1, meaning denied; earlier versions ask the PackageManager about this
     * package. Only 0, PackageManager.PERMISSION_GRANTED, counts as granted.
     */
    public boolean checkPermission2(String permission)
    {
        boolean granted = true;
        int result;
        if (Build.VERSION.SDK_INT >= 23)
        {
            result = -1;
            try
            {
                ReflectUtils.loadClass("android.content.Context");
                Integer mInteger = (Integer)ReflectUtils.invokeMethod(this.context, "checkSelfPermission", new Object[] { permission });
                if (mInteger != null) {
                    result = mInteger.intValue();
                }
            }
            catch (Throwable th) {}
        }
        else
        {
            this.context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            result = this.context.getPackageManager().checkPermission(permission, getPackageName());
        }
        if (result != 0) {
            granted = false;
        }
        return granted;
    }

    public String getHardware()
    {
        return Build.HARDWARE;
    }

    /**
     * The IMEI is read only when READ_PHONE_STATE is granted; a missing telephony service, a
     * denied permission, a thrown exception or an empty ID all give null.
     */
    public String getImei()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        if (telephonyManager == null) {
            return null;
        }
        String deviceId = null;
        try
        {
            boolean result = checkPermission2("android.permission.READ_PHONE_STATE");
            if (result) {
                deviceId = telephonyManager.getDeviceId();
            }
        }
        catch (Throwable th) {}
        return TextUtils.isEmpty(deviceId) ? null : deviceId;
    }

    public String getMacFromIfconfig()
    {
        String s = execCommand("busybox ifconfig", "HWaddr");
        if (s == null) {
            // Null means no output line contained "HWaddr". Callers then receive null.
            return null;
        }
        // Keeps the text after "HWaddr" up to but not including the last character, so "eth0
        // HWaddr 00:11:22:33:44:55 " gives " 00:11:22:33:44:55" with its leading space.
        if ((s.length() > 0) && (s.contains("HWaddr"))) {
            s = s.substring(s.indexOf("HWaddr") + 6, s.length() - 1);
        }
        return s;
    }

    /**
     * Tries four sources in turn: Wi-Fi connection info, getWifiMac, the first interface with a
     * hardware address, then ifconfig output, moving on whenever a result is empty or equals
     * 02:00:00:00:00:00. The last source's result is returned as it is when non-empty; an empty
     * result or an exception gives null.
     */
    public String getMacAddress2()
    {
        try
        {
            String macAddress = null;
            try
            {
                macAddress = getWifiMacAddress(this.context);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if ((TextUtils.isEmpty(macAddress)) || (macAddress.equals("02:00:00:00:00:00")))
            {
                macAddress = getWifiMac();
                if ((TextUtils.isEmpty(macAddress)) || (macAddress.equals("02:00:00:00:00:00")))
                {
                    macAddress = getMacFromInterfaces();
                    if ((TextUtils.isEmpty(macAddress)) || (macAddress.equals("02:00:00:00:00:00"))) {
                        macAddress = getMacFromIfconfig();
                    }
                }
            }
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On API 23 and later tries the wlan0 sysfs file, then the MAC of an interface carrying IPv4,
     * then the first entry of getAllMacAddresses, swallowing each failure; if all of these give
     * null, or on older versions, it falls back to WifiManager connection info.
     */
    public String getWifiMac()
    {
        String wifiMac = null;
        String[] address;
        if (Build.VERSION.SDK_INT >= 23) {
            try
            {
                wifiMac = readMacFromSys("wlan0");
            }
            catch (Throwable ex) {}
            if (wifiMac == null) {
                try
                {
                    wifiMac = getIpMacAddress();
                }
                catch (Throwable ex) {}
            }
            if (wifiMac == null) {
                try
                {
                    address = getAllMacAddresses();
                    if (address.length > 0) {
                        wifiMac = address[0];
                    }
                }
                catch (Throwable ex) {}
            }
            if (wifiMac != null) {
                return wifiMac;
            }
        }
        WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
        if (wifiManager == null) {
            return null;
        }
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        wifiMac = mWifiInfo != null ? mWifiInfo.getMacAddress() : null;
        return wifiMac;
    }

    /**
     * Returns the uppercase MAC of the first enumerated interface that has a hardware address, in
     * the system's listing order; an error on one interface skips to the next.
     */
    public String getMacFromInterfaces()
    {
        String mac = null;

        Enumeration<NetworkInterface> interfaces = null;
        try
        {
            interfaces = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e1)
        {
            e1.printStackTrace();
        }
        if (interfaces == null) {
            return null;
        }
        while (interfaces.hasMoreElements())
        {
            NetworkInterface ni = interfaces.nextElement();
            try
            {
                byte[] macBytes = ni.getHardwareAddress();
                mac = bytesToMac(macBytes);
                if (mac != null) {
                    break;
                }
            }
            catch (SocketException e1)
            {
                e1.printStackTrace();
            }
        }
        return mac;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getPackageName()
    {
        return this.context.getPackageName();
    }

    /**
     * Unlike getSerialNumber, uses the two-argument get, so an unset property returns the supplied
     * default "unknown"; a reflection failure returns null.
     */
    public String getSerialFromProps()
    {
        String res = null;
        try
        {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", new Class[] { String.class, String.class });
            res = (String)get.invoke(clazz, new Object[] { "ro.serialno", "unknown" });
        }
        catch (Throwable th) {}
        return res;
    }

    /**
     * Prefers the MAC unless it is empty or 02:00:00:00:00:00, then the IMEI, then the persisted
     * UUID; only if all are empty does it try the serial property and then getDeviceId. IDs over
     * 32 characters are hashed, so a UUID in its 36-character text form is always replaced by
     * HashUtils.hash.
     */
    public String getUniqueId()
    {
        String id = getMacAddress2();
        if ((TextUtils.isEmpty(id)) || (id.equals("02:00:00:00:00:00")))
        {
            id = getImei();
            if (TextUtils.isEmpty(id)) {
                id = getUniversalId(this.context);
            }
        }
        if (TextUtils.isEmpty(id))
        {
            id = getSerialFromProps();
            if (TextUtils.isEmpty(id)) {
                try
                {
                    if (TextUtils.isEmpty(id)) {
                        id = getDeviceId();
                    }
                }
                catch (Exception e) {}
            }
        }
        if (id.length() > 32) {
            id = HashUtils.hash(id);
        }
        return id;
    }

    /**
     * Trims the ro.vendor property; an unreadable property gives the empty string.
     */
    public String getVendorProperty()
    {
        return getSystemProperty(this.context, "ro.vendor").trim();
    }
}
