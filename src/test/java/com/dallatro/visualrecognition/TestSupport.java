package com.dallatro.visualrecognition;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the tests share: the stand-in eye module and camera, running the main looper, and reading views and
 * private fields.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The eye module as a headset has it: a USB device of res/xml/device_filter.xml, with permission.
     */
    public static void attachEyeModule(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x6188, 0x0001, 0xEF, 2, 1, "eye module",
                "HU200", "1.0", new UsbConfiguration[0], null, false, false, false, false, true).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** A camera "1" for camera2. */
    public static void addCamera(Context context) {
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** A few frames, so posted work and pending bindings run and the host clock moves on. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper (where the SDK's callbacks land) until the condition holds or the time is up.
     */
    public static void idle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Worker threads post their result to the main thread: frames until it is there, at most 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 5000);
    }

    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of the view and all below it, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(text(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first of the view and all below it, in order, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into an input dialog (its binding's etInput) and taps its btnSubmit. */
    public static void submit(Object dialog, String text) throws Exception {
        Object binding = field(dialog, "binding");
        ((TextView) field(binding, "etInput")).setText(text);
        ((View) field(binding, "btnSubmit")).performClick();
        idle();
    }

    public static Object field(Object target, String name) throws Exception {
        return findField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        findField(target.getClass(), name).set(target, value);
    }

    public static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
