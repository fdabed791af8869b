package com.zalsario.hu200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.zalsario.hu200.config.InitConfig;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.constants.StatusCode;
import com.zalsario.hu200.interfaces.HU200Interface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK chain HU200 -> Hu200Module -> FunctionManager -> UvcDeviceController, with no eye
 * module attached and no motor port.
 */
@RunWith(RobolectricTestRunner.class)
public class Hu200ChainTest {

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
    public void releasedInstanceRefusesFunctionSwitchAndGetInstanceBuildsANewOne() {
        HU200Interface first = initWithoutMotor();
        assertEquals(StatusCode.SUCCEED, first.changeFunction(FunctionType.IMAGE).getCode());

        HU200.destroy();

        assertEquals(StatusCode.ERROR_UNINITIALIZED, first.changeFunction(FunctionType.IMAGE).getCode());
        assertNotSame(first, HU200.getInstance());
    }
}
