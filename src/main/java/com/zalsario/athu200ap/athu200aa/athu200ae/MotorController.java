/*
 * Sends motor move, reset and heartbeat commands through the UVC device API and reports each
 * outcome to a MotorListener. moveMotor sends a reset for angle 0. For any other angle it turns
 * the sign of the angle and the reverse flag into a direction bit. Then, except for the heartbeat
 * angle 125, it polls the motor status every 50 ms for up to 2 s until it reports 1. A successful
 * real move stamps lastMoveTime, which checkHeartBeat uses to decide whether heartBeat sends now
 * or reschedules itself through MessageDispatcher after 1 s. Optional logging appends lines to a
 * per-day text file under the app's external log directory.
 */
package com.zalsario.athu200ap.athu200aa.athu200ae;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zalsario.UvcDevApi;
import com.zalsario.module.callback.BaseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives the motor through UvcDevApi. When device.isDeviceReady() is false, commands are not sent and
 * the methods return -1 or false. Angle 0 means reset, and angle 125 is the heartbeat command.
 */
public class MotorController {

    public final String logTag = "MotorControl";

    private final float[] angleBuffer = new float[20];
    private final int[] positionBuffer = new int[20];
    private final int[] stepBuffer = new int[20];
    private final float angleFactor = 0.010069445F;
    private float ratio = 1.0f;
    private int offset = 0;
    private boolean isMotorReverse = false;

    private float scale = 1.0f;

    protected com.zalsario.athu200ap.athu200aa.athu200ac.UvcDeviceController device;
    private final AtomicBoolean logEnabled = new AtomicBoolean(false);// 是否记录日志
    private final AtomicBoolean fileLogEnabled = new AtomicBoolean(false);// 日志记录到文件
    /**
     * Set by checkHeartBeat once more than 1000 ms have passed since the last successful
     * non-heartbeat move, and cleared by the next such move; while it is true every heartBeat call
     * sends a command.
     */
    private final AtomicBoolean heartBeatExpired = new AtomicBoolean(false);
    /**
     * Cleared when the msgResetInScope message is handled.
     */
    private final AtomicBoolean resetInScope = new AtomicBoolean(false);
    /**
     * Cleared when the msgResetHasIris message is handled.
     */
    private final AtomicBoolean resetHasIris = new AtomicBoolean(false);
    private final AtomicInteger stateCounter = new AtomicInteger(0);
    // 为 false 时不限制心跳频率
    private final AtomicBoolean heartBeatEnabled = new AtomicBoolean(true);
    private final AtomicInteger lastPosition = new AtomicInteger(-1);
    private final AtomicInteger moveCount = new AtomicInteger(0);
    private final AtomicBoolean moving = new AtomicBoolean(false);
    private final AtomicInteger positionA = new AtomicInteger(-1);
    private final AtomicInteger positionB = new AtomicInteger(-1);
    private final AtomicInteger stepCountA = new AtomicInteger(0);
    private final AtomicInteger stepCountB = new AtomicInteger(0);
    /**
     * Ids taken from MessageDispatcher.nextId in the constructor; handleMessage compares
     * message.what against them to pick out this instance's messages.
     */
    private final int msgResetInScope;
    private final int msgDelayHeartBeat;
    private final int msgResetHasIris;

    private final AtomicInteger resultCode = new AtomicInteger(-1);
    private final AtomicInteger stateCode = new AtomicInteger(-1);
    private final AtomicLong waitTime = new AtomicLong(0L);
    private final ExecutorService executor;
    private final AtomicBoolean initDone = new AtomicBoolean(false);
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final AtomicBoolean resetDone = new AtomicBoolean(false);
    /**
     * Set after a successful non-heartbeat move and cleared just before heartBeat sends its
     * command, whatever the send result.
     */
    private final AtomicBoolean heartBeatPending = new AtomicBoolean(false);
    private final AtomicInteger lastMoveAngle = new AtomicInteger(0);
    /**
     * A value of -1 means no successful move yet; checkHeartBeat treats any value of 0 or less as
     * already expired.
     */
    private final AtomicLong lastMoveTime = new AtomicLong(-1L);
    private MotorListener motorListener = null;
    /**
     * timeFormat stamps each file log line; dateFormat names the daily log file, as yyyy-MM-dd
     * followed by .txt.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected File logDir;
    private BaseCallback callback;

    public MotorController(com.zalsario.athu200ap.athu200aa.athu200ac.UvcDeviceController device) {
        this.msgResetInScope = com.zalsario.athu200ai.MessageDispatcher.getInstance().nextId();
        this.msgDelayHeartBeat = com.zalsario.athu200ai.MessageDispatcher.getInstance().nextId();
        this.msgResetHasIris = com.zalsario.athu200ai.MessageDispatcher.getInstance().nextId();
        // Builds a single worker thread named ModuleMotor at priority 10, which is
        // Thread.MAX_PRIORITY.
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ModuleMotor");
                thread.setPriority(10);
                return thread;
            }
        });
        this.device = device;
        // The motor subfolder is not created here; writeBytes creates it on the first write.
        logDir = new File(com.zalsario.athu200ab.AppContext.getContext().getExternalFilesDir("log").getAbsolutePath() + File.separator + "motor");
    }

    /**
     * Returns true when a heartbeat should be sent now. With heartBeatEnabled off it is always
     * true. Example: last move at 10000 ms and now 11200 ms gives 1200 > 1000, so the flag is set,
     * the listener is told and the result is true. At 10500 ms the result is the stored flag,
     * which is false after a successful move. The listener is notified on every call while the
     * window is exceeded.
     */
    private boolean checkHeartBeat() {
        if (!heartBeatEnabled.get()) {
            return true;
        }

        long now = SystemClock.elapsedRealtime();
        long lastTime = this.lastMoveTime.get();
        if (this.lastMoveTime.get() <= 0 || now - lastTime > 1000) {
            heartBeatExpired.set(true);
            MotorListener listener = this.motorListener;
            if (listener != null) {
                listener.onHeartBeatTimeout();
            }
            return true;
        }
        return heartBeatExpired.get();
    }

    /**
     * moveMotor treats a status of 1 as command finished, so the -1 returned for a device that is
     * not ready keeps it polling until its 2 s limit.
     */
    protected int getMotorStatus() {
        if (!device.isDeviceReady()) {
            return -1;
        }
        return UvcDevApi.getInstance().GetMataStatus();
    }

    protected int setMotor(int turnAngle, int dir) {
        if (!device.isDeviceReady()) {
            return -1;
        }
        return UvcDevApi.getInstance().SetMada(turnAngle, dir);
    }

    protected int resetMotor() {
        if (!device.isDeviceReady()) {
            return -1;
        }
        return UvcDevApi.getInstance().ResetMada();
    }

    /**
     * Cancels any queued delayed heartbeat first, so at most one is pending. A sent heartbeat
     * (angle 125) does not update lastMoveTime, so once expired, each call keeps sending until the
     * next successful real move.
     */
    public void heartBeat() {
        com.zalsario.athu200ai.MessageDispatcher.getInstance().cancel(msgDelayHeartBeat);
        if (!checkHeartBeat()) {
            com.zalsario.athu200ai.MessageDispatcher.getInstance().sendDelayed(msgDelayHeartBeat, 1000L);
            return;
        }
        if (logEnabled.get()) {
            Log.d(logTag, "Motor heartBeat");
        }
        heartBeatPending.set(false);
        moveMotor(125);
    }


    public void registerCallback() {
        com.zalsario.athu200ai.MessageDispatcher.getInstance().addListener(getMessageCallback());
    }

    /**
     * Nulling messageCallback makes a later registerCallback build and add a fresh callback
     * instance.
     */
    public void release() {
        if (messageCallback != null) {
            com.zalsario.athu200ai.MessageDispatcher.getInstance().removeListener(messageCallback);
            messageCallback = null;
        }
        callback = null;
    }

    /**
     * Volatile so the double-checked locking in getMessageCallback never hands out a partly built
     * callback.
     */
    private volatile com.zalsario.athu200ai.athu200ac.MessageCallback messageCallback;

    private com.zalsario.athu200ai.athu200ac.MessageCallback getMessageCallback() {
        if (this.messageCallback == null) {
            synchronized (this) {
                if (this.messageCallback == null) {
                    this.messageCallback = new com.zalsario.athu200ai.athu200ac.MessageCallback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            return MotorController.this.handleMessage(message);
                        }
                    };
                }
            }
        }

        return messageCallback;
    }

    /**
     * Returns false without sending when the device is not ready. For angle 0 it returns true
     * without any command or listener call if the last successful command was already a reset.
     */
    private boolean moveMotor(int turnAngle) {
        if (!device.isDeviceReady()) {
            return false;
        }
        boolean succeed = false;
        try {
            int dir;
            int sendResult;
            if (turnAngle == 0) {
                if (resetDone.get()) {
                    return true;
                }
                if (logEnabled.get()) {
                    Log.d(logTag, "sendCmd reset");
                }
                sendResult = resetMotor();
            } else {
                // Example: with isMotorReverse false, -30 sends 30 with dir 1 and 30 sends 30 with
                // dir 0; with it true the two directions swap.
                int absAngle = Math.abs(turnAngle);
                dir = 0;
                if (isMotorReverse) {
                    if (turnAngle >= 0) {
                        dir = 1;
                    }
                } else {
                    if (turnAngle < 0) {
                        dir = 1;
                    }
                }
                if (logEnabled.get()) {
                    Log.d(logTag, "sendCmd dir:" + dir + ",turnAngle:" + absAngle + ",isMotorReverse:" + isMotorReverse);
                }
                sendResult = setMotor(absAngle, dir);
            }
            long waitTime = 0;
            int executeResult = -1;
            // The heartbeat counts as successful only if the send returned 0; it does no polling,
            // so its logs show executeResult -1 and a wait of 0.
            if (turnAngle == 125) {
                succeed = sendResult == 0;
            } else {
                // About 40 status polls fit into 2000 ms at 50 ms each; for these commands success
                // depends only on seeing status 1, and sendResult is just logged.
                long startWaitTime = SystemClock.elapsedRealtime();
                while ((waitTime = SystemClock.elapsedRealtime() - startWaitTime) < 2000) {
                    executeResult = getMotorStatus();
                    if (executeResult == 1) {
                        if (logEnabled.get()) {
                            Log.d(logTag, "执行指令成功");
                        }
                        succeed = true;
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (logEnabled.get()) {
                Log.d(logTag, "执行指令等待时间:" + waitTime);
            }
            // These fields are reset to 0 after every attempt, whether it succeeded or failed.
            resultCode.set(0);
            stateCode.set(0);
            this.waitTime.set(0);
            MotorListener listener = this.motorListener;
            if (listener != null) {
                if (succeed) {
                    listener.onMoveSuccess();
                } else {
                    listener.onMoveFailure();
                }
            }

            // Only a successful command changes state. Any successful command other than a reset,
            // including a heartbeat, clears resetDone, so the next angle 0 sends a real reset.
            if (succeed) {
                if (turnAngle != 125) {
                    heartBeatExpired.set(false);
                    lastMoveAngle.set(turnAngle);
                    heartBeatPending.set(true);
                    lastMoveTime.set(SystemClock.elapsedRealtime());
                }
                resetDone.set(turnAngle == 0);
            }
            if (fileLogEnabled.get()) {
                writeLog(timeFormat.format(new Date()) + " 发送电机指令" +
                        " 角度:" + turnAngle +
                        ",发送结果:" + sendResult +
                        ",执行结果:" + executeResult +
                        ",isSucceed:" + succeed +
                        ",获取执行结果等待时间:" + waitTime + "\n", true);
            }
            if (logEnabled.get()) {
                Log.d(logTag, "Motor Move Start" +
                        " angle:" + turnAngle +
                        ",sendResult:" + sendResult +
                        ",succeed:" + succeed
                );
                Log.d(logTag, "MotorPositionCalibration angle:" + turnAngle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeed;
    }

    /**
     * Returns true only for this instance's three message ids, and false for any other message.
     */
    private boolean handleMessage(Message message) {
        int what = message.what;
        if (what == msgResetInScope) {
            if (logEnabled.get()) {
                Log.d(logTag, "Motor Message MSG_RESET_IN_SCOPE");
            }
            resetInScope.set(false);
            return true;
        }
        if (what == msgDelayHeartBeat) {
            if (logEnabled.get()) {
                Log.d(logTag, "Motor Message MSG_DELAY_HEART_BEAT");
            }
            // Runs on the dispatcher's thread and may queue another delayed heartbeat.
            heartBeat();
            return true;
        }
        if (what == msgResetHasIris) {
            if (logEnabled.get()) {
                Log.d(logTag, "Motor Message MSG_RESET_HAS_IRIS");
            }
            resetHasIris.set(false);
            return true;
        }
        return false;
    }

    /**
     * Skips null or empty text. The file name comes from the current date, so lines split across
     * days, and UTF-8 keeps the Chinese log text intact.
     */
    private void writeLog(String msg, boolean append) {
        try {
            if (msg == null || msg.length() == 0) {
                return;
            }
            String fileName = dateFormat.format(System.currentTimeMillis()) + ".txt";
            File file = new File(logDir, fileName);
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            writeBytes(file, data, append);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent directories and deletes an existing file first when not appending.
     * Returns false for empty data, a path that is not a regular file, or any exception; errors
     * while closing are ignored.
     */
    private boolean writeBytes(File file, byte[] data, boolean append) {
        if (data == null || data.length == 0) {
            return false;
        }
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (!fileExists(dir)) {
                createDirs(dir);
            }
            if (!append) {
                deleteFile(file);
            }
            out = openOutputStream(file, append);
            if (out == null) {
                return false;
            }
            out.write(data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e2) {

            }
        }
        return true;
    }

    /**
     * Creates the file if it is absent and returns null when the path is a directory or cannot be
     * opened.
     */
    private static OutputStream openOutputStream(File file, boolean append) {
        if (!fileExists(file)) {
            createFile(file);
        }
        if (!isRegularFile(file)) {
            return null;
        }
        OutputStream so = null;
        try {
            so = new FileOutputStream(file, append);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return so;
    }

    private static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (fileExists(file)) {
                return true;
            }
            return file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isRegularFile(File file) {
        return fileExists(file) && file.isFile();
    }

    /**
     * Returns true when nothing exists at the path and false when it is a directory, which is left
     * untouched.
     */
    private static boolean deleteFile(File file) {
        if (!fileExists(file)) {
            return true;
        }
        if (isRegularFile(file)) {
            return file.delete();
        }
        return false;
    }

    private static boolean createDirs(File dir) {
        if (dir == null) {
            return false;
        }
        if (fileExists(dir)) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * Null-safe, so callers may pass the result of getParentFile directly.
     */
    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }
}
