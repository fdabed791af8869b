/*
 * Keeps one monitor per process, built on the application context. register installs a receiver
 * for attach, detach and the permission reply, then replays the matching devices already attached.
 * The receiver drops any device outside deviceFilters, and an empty filter list lets every device
 * through, so setDeviceFilterXmlId should run before register. Every event is posted to the one
 * background handler, so the callback sees events in posting order and never on the receiver's
 * thread. controlBlocks holds the opened connections by device name, shared by connect, detach and
 * destroy.
 */
package com.zalsario.athu200aq;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.zalsario.athu200ab.AppContext;
import com.zalsario.athu200aq.athu200ad.UsbCallback;
import com.zalsario.athu200aq.athu200ae.BackgroundHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches Android's UsbManager for the devices of the device filter: reports attach, detach,
 * connect (permission granted and device opened), disconnect and permission refusal to the
 * UsbCallback, on its own background thread.
 */
public class UsbMonitor {
    private static final String TAG = "UsbMonitor";
    /**
     * The same action string goes into the IntentFilter and the permission PendingIntent, so the
     * reply only reaches onReceive while both match.
     */
    private static final String ACTION_USB_PERMISSION = "com.zalsario.USB_PERMISSION";

    private static UsbMonitor sInstance;

    private final Context context;
    private final UsbManager usbManager;
    /**
     * All callback calls run on this handler's thread; destroy ends its looper, so a destroyed
     * monitor cannot post further events.
     */
    private final BackgroundHandler handler = BackgroundHandler.create(TAG);
    private final List<UsbDeviceFilter> deviceFilters = new ArrayList<>();
    /**
     * Guarded by its own monitor rather than the instance lock, because the connect and detach
     * runnables touch it from the handler thread.
     */
    private final Map<String, UsbControlBlock> controlBlocks = new HashMap<>();
    /**
     * Volatile so the handler thread sees the latest value; each runnable copies it into a local
     * first, so clearing it in between cannot cause a null call.
     */
    private volatile UsbCallback callback;
    private volatile boolean logEnabled;
    /**
     * Read and written only under the instance lock, in register and unregister.
     */
    private boolean registered;

    public static synchronized UsbMonitor getInstance() {
        if (sInstance == null) {
            // Created lazily; after destroy clears sInstance, the next call builds a fresh
            // monitor.
            sInstance = new UsbMonitor(AppContext.getContext());
        }
        return sInstance;
    }

    private UsbMonitor(Context context) {
        // Falls back to the given context only when it has no application context, so the static
        // instance normally holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !isFiltered(device)) {
                return;
            }
            String action = intent.getAction();
            if (logEnabled) {
                Log.d(TAG, action + " " + device.getDeviceName());
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                notifyAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDetach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // Both the granted extra and a fresh hasPermission check must pass; anything else
                // is reported as a refusal.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && hasPermission(device)) {
                    processConnect(device);
                } else {
                    notifyCancel(device);
                }
            }
        }
    };

    public void setCallback(UsbCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        this.callback = null;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    /**
     * Reads the usb-device entries (vendor-id, product-id) of the XML resource given.
     */
    public synchronized void setDeviceFilterXmlId(int xmlId) {
        // Filters are collected into a local list, so a parse failure returns before the clear and
        // the old filters stay in force.
        List<UsbDeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    // A missing attribute becomes -1, which no real id matches; a malformed number
                    // throws and is caught below.
                    filters.add(new UsbDeviceFilter(parseId(parser.getAttributeValue(null, "vendor-id")),
                            parseId(parser.getAttributeValue(null, "product-id"))));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "setDeviceFilterXmlId " + xmlId, e);
            return;
        }
        deviceFilters.clear();
        deviceFilters.addAll(filters);
    }

    private static int parseId(String value) {
        if (value == null) {
            return -1;
        }
        // Hex and decimal forms are both accepted, so "0x10" and "16" both give 16.
        return value.startsWith("0x") || value.startsWith("0X") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
    }

    public synchronized List<UsbDeviceFilter> getDeviceFilters() {
        return new ArrayList<>(deviceFilters);
    }

    /**
     * The attached devices that match one of the filters given, or all attached devices when
     * there is no filter.
     */
    public List<UsbDevice> getDeviceList(List<UsbDeviceFilter> filters) {
        List<UsbDevice> result = new ArrayList<>();
        if (usbManager == null) {
            return result;
        }
        // Unlike isFiltered, this takes no lock; it reads only the filters list it is handed.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (matches(filters, device)) {
                result.add(device);
            }
        }
        return result;
    }

    private static boolean matches(List<UsbDeviceFilter> filters, UsbDevice device) {
        // A null or empty list matches every device, which is why an unset filter admits
        // everything.
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (UsbDeviceFilter filter : filters) {
            if (filter != null && filter.matches(device.getVendorId(), device.getProductId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized because setDeviceFilterXmlId clears and refills the list under the same lock.
     */
    private synchronized boolean isFiltered(UsbDevice device) {
        return matches(deviceFilters, device);
    }

    /**
     * Starts listening and reports every matching device already attached.
     */
    public synchronized void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From API 33 the receiver is registered as not exported, so only the system and this
            // app can deliver to it.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
        // The replay runs on every call, even when already registered, so calling register twice
        // reports each attached device twice.
        for (UsbDevice device : getDeviceList(deviceFilters)) {
            notifyAttach(device);
        }
    }

    public synchronized void unregister() {
        if (registered) {
            // The flag is cleared before the call, so a failed unregister is logged and not
            // retried.
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops listening, closes every opened device and lets getInstance make a new monitor.
     */
    public void destroy() {
        unregister();
        // The callback is cleared first, so queued runnables that still run afterwards report
        // nothing.
        callback = null;
        synchronized (controlBlocks) {
            for (UsbControlBlock block : controlBlocks.values()) {
                block.close();
            }
            controlBlocks.clear();
        }
        synchronized (UsbMonitor.class) {
            // Only drops the static reference if it still points here, so a newer monitor created
            // meanwhile is kept.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        // quitSafely lets messages already due run before the looper stops.
        handler.getLooper().quitSafely();
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && usbManager != null && usbManager.hasPermission(device);
    }

    /**
     * Opens the device when permission is held (connect event), else asks for it; the answer
     * comes back as a connect or cancel event.
     */
    public void requestPermission(UsbDevice device) {
        if (device == null || usbManager == null) {
            return;
        }
        // With permission already held no dialog is shown and the device is opened straight away.
        if (usbManager.hasPermission(device)) {
            processConnect(device);
            return;
        }
        // From API 31 the PendingIntent must state its mutability; mutable lets the system add the
        // device and granted extras the receiver reads.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        // The explicit package keeps the reply inside this app, where the not-exported receiver
        // can get it.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
    }

    private void processConnect(final UsbDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UsbControlBlock block;
                boolean createNew = false;
                synchronized (controlBlocks) {
                    // Opening happens under the lock, so two connects for one device name open it
                    // once; the second gets the stored block with createNew false.
                    block = controlBlocks.get(device.getDeviceName());
                    if (block == null) {
                        UsbDeviceConnection connection = usbManager.openDevice(device);
                        if (connection == null) {
                            Log.w(TAG, "openDevice failed " + device.getDeviceName());
                            // A failed open ends here with no callback at all.
                            return;
                        }
                        block = new UsbControlBlock(device, connection);
                        controlBlocks.put(device.getDeviceName(), block);
                        createNew = true;
                    }
                }
                UsbCallback cb = callback;
                if (cb != null) {
                    cb.open(device, block, createNew);
                }
            }
        });
    }

    private void processDetach(final UsbDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UsbControlBlock block;
                synchronized (controlBlocks) {
                    // Removing under the lock means a later connect for the same name opens a new
                    // connection.
                    block = controlBlocks.remove(device.getDeviceName());
                }
                UsbCallback cb = callback;
                if (block != null) {
                    if (cb != null) {
                        // The callback gets the block before it is closed, so it can stop using
                        // the connection first.
                        cb.open(device, block);
                    }
                    block.close();
                }
                // The close callback runs even for a device that was never opened.
                if (cb != null) {
                    cb.close(device);
                }
            }
        });
    }

    private void notifyAttach(final UsbDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UsbCallback cb = callback;
                if (cb != null) {
                    cb.open(device);
                }
            }
        });
    }

    private void notifyCancel(final UsbDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UsbCallback cb = callback;
                if (cb != null) {
                    // A refused or lost permission is reported through release.
                    cb.release(device);
                }
            }
        });
    }
}
