package com.zalsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalsario.image.libyuv.YuvUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The native stand-ins of stubs/native (built into target/native) as the JNI classes reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeStandInsTest {

    private static final String[] LIBRARIES = {"AiotUvcCamera", "gz_vrtracker", "jnigz_vrtracker", "eyeiris_detect",
            "jni_eye_detect", "pupilLocate", "jni_pupilLocate", "jniMjpgDecoder", "yuvutil", "gendevid", "jnigendevid",
            "jnidevinfo", "Checklicense", "Iris_rect", "jni_iris_ckrect", "cnn_engine", "opencv_core", "opencv_imgcodecs",
            "opencv_photo"};

    @After
    public void stopCamera() {
        UvcDevApi.getInstance().StopStream();
        System.clearProperty("hu200.frames.dir");
        System.clearProperty("hu200.distance");
    }

    /** A 640x480 grey JPEG with a dark pupil at (x, 240). */
    private static File eyeImage(File dir, String name, int x) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
        for (int r = 0; r < 480; r++) {
            for (int c = 0; c < 640; c++) {
                int v = (c - x) * (c - x) + (r - 240) * (r - 240) < 40 * 40 ? 20 : 200;
                image.getRaster().setSample(c, r, 0, v);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static boolean refused(long handle) {
        return handle >= -6 && handle <= -1;
    }

    @Test
    public void everyLibraryLoadsAndTheLicensedOpensRefuse() {
        for (String name : LIBRARIES) {
            System.loadLibrary(name);
        }
        assertEquals(0, UvcDevApi.getInstance().InitDll());
        // The module gives no licence, and each licensed algorithm refuses to open.
        assertEquals(0, UvcDevApi.getInstance().GenSimpleLicense(new byte[1024]));
        byte[] key = {1, 2, 3};
        assertTrue(refused(GazeTrackerVR.GazeTrackerVROpen("/", 640, 480, 2, key, key.length, new String[0])));
        assertTrue(refused(locate.LocatePupilLocatorOpen("/", 1, key, key.length, new String[0])));
        assertTrue(refused(irisrec.InitFeatureExtract(new iris_initinfo(), key, key.length, new String[0])));
        assertTrue(refused(irisrec.InitFeatureMatch()));
        assertTrue(irisrec.FeatureMatch(-1, key, key) < 0);
        assertNotNull(GazeTrackerVR.GazeTrackerVRVersion());
    }

    @Test
    public void cameraStreamsTheFolderAsMjpegPairs() throws Exception {
        File dir = Files.createTempDirectory("frames").toFile();
        File left = eyeImage(dir, "0001.jpg", 160);
        File right = eyeImage(dir, "0002.jpg", 480);
        System.setProperty("hu200.frames.dir", dir.getPath());
        System.setProperty("hu200.distance", "42");
        UvcDevApi api = UvcDevApi.getInstance();
        assertEquals(0, api.InitDll());

        int[] widths = new int[1024], heights = new int[1024], formats = new int[1024], rates = new int[1024];
        assertEquals(1, api.GetResolution(0x6188, 1, "", widths, heights, rates, formats));
        assertArrayEquals(new int[]{640, 960, 0}, new int[]{widths[0], heights[0], formats[0]});
        UvcDevInfos infos = new UvcDevInfos();
        assertEquals(0, api.GetModuleDevInfos(infos));
        assertEquals(1, infos.m_have_devInfos);
        assertEquals(42, api.GetDis());

        // The callback's interface is the SDK's; any of its methods takes the frame.
        BlockingQueue<imgDiscInfos> frames = new ArrayBlockingQueue<>(100);
        Method setter = UvcDevApi.class.getMethod("setUvcImageCallback", UvcDevApi.class.getDeclaredField("uvcImageCallback").getType());
        Class<?> type = setter.getParameterTypes()[0];
        setter.invoke(api, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? null : frames.offer((imgDiscInfos) args[0])));
        assertEquals(0, api.StartStream(640, 960, 30, 0));
        imgDiscInfos frame = frames.poll(5, TimeUnit.SECONDS);
        api.StopStream();

        assertNotNull(frame);
        assertEquals(640, frame.imgWidth);
        assertEquals(960, frame.imgHeight);
        assertEquals(left.length(), frame.MjpegSplitPos);
        assertEquals(left.length() + right.length(), frame.StreamSize);
        assertArrayEquals(Files.readAllBytes(right.toPath()),
                java.util.Arrays.copyOfRange(frame.StreamBuf, frame.MjpegSplitPos, frame.StreamSize));
    }

    @Test
    public void frameHalvesDecodeAndShowTheirEye() throws Exception {
        File dir = Files.createTempDirectory("frames").toFile();
        byte[] jpeg = Files.readAllBytes(eyeImage(dir, "left.jpg", 160).toPath());

        // The decoder fills the output array the SDK gives: NV21 at the JPEG's size.
        long decoder = mjpegDec.mjpegDecInit();
        mjpegFrameInfo in = new mjpegFrameInfo();
        mjpegFrameInfo out = new mjpegFrameInfo();
        in.mdata = jpeg;
        in.u32size = jpeg.length;
        out.mdata = new byte[640 * 480 * 2];
        assertEquals(0, mjpegDec.mjpegDecRun(decoder, in, out));
        assertArrayEquals(new int[]{640, 480}, new int[]{out.u32Width, out.u32Height});
        byte[] decoded = out.mdata;
        out.mdata = new byte[100];
        assertEquals(-3, mjpegDec.mjpegDecRun(decoder, in, out));
        in.mdata = new byte[]{1, 2, 3, 4};
        in.u32size = 4;
        assertEquals(-2, mjpegDec.mjpegDecRun(decoder, in, out));
        mjpegDec.mjpegDecDeinit(decoder);

        // As the SDK detects eyes: scaled to 320x240 through YuvUtil, then MMEyeDetRun.
        byte[] i420 = new byte[640 * 480 * 3 / 2], small = new byte[320 * 240 * 3 / 2], nv21 = new byte[320 * 240 * 3 / 2];
        YuvUtil.nv21ToI420(decoded, 640, 480, i420);
        YuvUtil.i420Scale(i420, 640, 480, small, 320, 240, 0);
        YuvUtil.i420ToNV21(small, 320, 240, nv21);
        long detector = eyedect.MMEyeDetOpen(1, new byte[0], 0, new String[0]);
        eyeoutputinfo eyes = eyeoutputinfo.obtain();
        assertEquals(0, eyedect.MMEyeDetRun(detector, eyeinputinfo.obtain(320, 240, nv21), eyes));
        assertEquals(0, eyedect.MMEyeDetClose(detector));
        assertEquals(1, eyes.nLeftEyeDetected);
        assertTrue(eyes.nLLeft < 80 && 80 < eyes.nLRight && eyes.nLTop < 120 && 120 < eyes.nLBottom);
        assertTrue(eyes.leftEyelidOpenDegree > 80);
        assertEquals(0, eyes.nRightEyeDetected);
        assertEquals(-1, eyes.nRLeft);
    }

    @Test
    public void yuvMirrorAndRotateKeepThePixels() {
        // A 4x2 I420 image whose luma counts 0..7 row by row.
        byte[] src = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 20, 21};
        byte[] mirrored = new byte[12], rotated = new byte[12];
        YuvUtil.i420Mirror(src, 4, 2, mirrored);
        assertArrayEquals(new byte[]{3, 2, 1, 0, 7, 6, 5, 4, 11, 10, 21, 20}, mirrored);
        YuvUtil.i420Rotate(src, 4, 2, rotated, 90);
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3}, java.util.Arrays.copyOf(rotated, 8));
        // A source holding only its Y plane is scaled as a Y plane.
        byte[] scaled = new byte[2 * 1 * 3 / 2 + 1];
        YuvUtil.i420Scale(new byte[]{8, 8, 8, 8, 8, 8, 8, 8}, 4, 2, scaled, 2, 1, 0);
        assertArrayEquals(new byte[]{8, 8}, java.util.Arrays.copyOf(scaled, 2));
    }

    @Test
    public void idsComeFromTheGivenFields() {
        DeviceInfo info = new DeviceInfo();
        info.cpu_sn = "cpu";
        info.uuid = "uuid";
        String id = License.GenDevID(info);
        assertEquals(16, id.length());
        assertEquals(id, License.GenDevID(info));
        info.wlan_mac = "00:11:22:33:44:55";
        assertNotEquals(id, License.GenDevID(info));
        assertTrue(License.GenCpuInfo().length() > 0);

        byte[] bytes = new byte[2048];
        int length = Devinfo.GenDevinfo(new String[]{"wire", "wlan", "uuid"}, bytes);
        assertTrue(new String(bytes, 0, length).endsWith(":wire;wlan;uuid"));
        assertEquals(-1, Devinfo.GenDevinfo(new String[]{"wire", "wlan", "uuid"}, new byte[8]));
    }
}
