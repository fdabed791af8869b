/*
 * Drives the HU200 singleton through init, camera open and function switching, with an empty motor
 * port path, under Robolectric with a plain Application. One test runs with no USB device. Another
 * attaches the eye module through TestSupport and waits in real time until the module reports
 * ready. A third checks that a destroyed instance refuses calls while getInstance builds a new
 * one. Each test ends with HU200.destroy, so the next test starts from a fresh singleton.
 */
package com.zalsario.hu200;

import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallatro.visualrecognition.R;

import com.zalsario.hu200.config.InitConfig;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.constants.StatusCode;
import com.zalsario.hu200.interfaces.HU200Interface;
import com.zalsario.hu200.listener.OnCameraConnectListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK chain HU200 -> Hu200Module -> FunctionManager -> UvcDeviceController, with no eye
 * module attached and no motor port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Hu200ChainTest {

    /**
     * An empty serial port path is how this class asks for no motor. The result of init is not
     * checked here.
     */
    private static HU200Interface initWithoutMotor() {
        HU200Interface hu200 = HU200.getInstance();
        InitConfig config = new InitConfig();
        config.setMotorSerialPortPath("");
        hu200.init(config);
        return hu200;
    }

    @After
    public void tearDown() {
        HU200.destroy();
    }

    @Test
    public void openCameraWithoutDeviceIsRefusedAsNotConnected() {
        HU200Interface hu200 = initWithoutMotor();

        // The device check comes before the function check, so no function selected is not
        // reported while no device is there.
        assertEquals(StatusCode.ERROR_DEVICE_NOT_CONNECTED, hu200.openCamera().getCode());
    }

    @Test
    public void attachedModuleIsReportedReadyAndOpenCameraWithoutFunctionIsRefused() throws InterruptedException {
        attachEyeModule(RuntimeEnvironment.getApplication());
        // A copy-on-write list is used because the listener runs on SDK threads while the test
        // thread reads the list.
        final List<String> events = new CopyOnWriteArrayList<>();
        HU200Interface hu200 = HU200.getInstance();
        // The filter and the listener are set before initWithoutMotor, so the attach and connect
        // events raised after init reach the list.
        hu200.setDeviceFilterXmlId(R.xml.device_filter);
        hu200.setOnCameraConnectListener(new OnCameraConnectListener() {
            public void onCameraAttach(int vendorId, int productId) { events.add("attach " + vendorId + ":" + productId); }
            public void onCameraConnected(int vendorId, int productId) { events.add("connected"); }
            public void onCameraReady(int vendorId, int productId) { events.add("ready"); }
            public void onCameraDisconnect(int vendorId, int productId) { events.add("disconnect"); }
            public void onCameraDetach(int vendorId, int productId) { events.add("detach"); }
        });

        initWithoutMotor();
        // The module's events come from the SDK's own threads, in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!hu200.isIrModuleReady() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertTrue(events.toString(), hu200.isIrModuleReady());
        // The first event must be the attach. The ids are concatenated as ints, so they appear in
        // decimal, as 24968:1.
        assertEquals("attach " + 0x6188 + ":" + 0x0001, events.get(0));
        assertTrue(events.toString(), events.contains("connected"));
        // A ready module with no function selected: the function check refuses.
        assertEquals(StatusCode.ERROR_NO_FUNCTION_SELECTED, hu200.openCamera().getCode());
    }

    @Test
    public void releasedInstanceRefusesFunctionSwitchAndGetInstanceBuildsANewOne() {
        HU200Interface first = initWithoutMotor();
        assertEquals(StatusCode.SUCCEED, first.changeFunction(FunctionType.IMAGE).getCode());

        HU200.destroy();

        // The old reference still answers after destroy, but now with ERROR_UNINITIALIZED.
        assertEquals(StatusCode.ERROR_UNINITIALIZED, first.changeFunction(FunctionType.IMAGE).getCode());
        assertNotSame(first, HU200.getInstance());
    }
}
