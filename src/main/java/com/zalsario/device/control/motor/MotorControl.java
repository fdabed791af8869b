/*
 * Drives a serial-port motor that takes a position from 400 to 699 (or a zero command) and steers
 * it automatically from per-frame eye coordinates. init opens the port at 9600 baud, and its
 * callback turns each reply into an ok/error/done event, a "key:value" response or a bare integer
 * position; that updates motorPosition, the movement trend and the moveCompleted flag. turnToAngle
 * clamps and rounds a target and hands it to sendCommand, which for move commands clears
 * moveCompleted and then polls with "get" until the motor settles or times out, either on the
 * caller's thread or on the single-thread executor. pushIrEyeData merges left and right samples
 * into an ImagePd and tracks how long that value has held. Once it is stable and the motor is
 * idle, it submits a compensation task that moves toward the best position seen or a computed one.
 * Each sample also cancels and reschedules a dispatcher message 350 ms out; when handleMessage
 * receives that id, it clears stability, candidate and stall state.
 */
package com.zalsario.device.control.motor;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zalsario.device.control.motor.bean.ImagePd;
import com.zalsario.device.control.motor.bean.TargetMotorPd;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton whose fields are read and written from the serial callback, the executor tasks and
 * callers of the public methods. The flags are atomics, but the stall, average and count fields
 * are plain fields.
 */
public class MotorControl {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile MotorControl instance;

    private volatile com.zalsario.serialport.SerialPortUtil serialPort;
    private volatile com.zalsario.athu200ai.athu200ac.MessageCallback messageHandler;

    public final String TAG = "MotorControl";

    /**
     * Feeds pixelScale. A value <= 0 makes pixelScale and pdScale return -1, so toTargetMotorPd
     * returns null and buildImagePd's judge value becomes negative, which means no sample is ever
     * in scope.
     */
    private float motorScale = 0.8F;
    /**
     * Taken from the dispatcher in registerHandler, which init posts to the main thread. Until
     * that runs it stays 0, and pushIrEyeData schedules and cancels with that value.
     */
    private int motorMessageId;

    /**
     * Text after the last ':' of the most recent reply that contains a colon; null until such a
     * reply arrives.
     */
    private String lastResponse = null;
    private AtomicBoolean debugLog = new AtomicBoolean(false);

    private OnMotorCallback callback = null;

    /**
     * Last bare-integer position reported by the motor. getCurrentPd compares its timestamp with
     * the clock to decide whether to query again.
     */
    private com.zalsario.device.control.motor.bean.TimestampedValue motorPosition = new com.zalsario.device.control.motor.bean.TimestampedValue();//电机位置

    /**
     * Set by an "ok" reply, or forced by waitMoveCompleted after silence; cleared whenever a move
     * command is sent. isSettled never reports completion while it is false.
     */
    private AtomicBoolean replied = new AtomicBoolean(false);
    /**
     * Starts false, so isMoving is true until the first done marker, settled feedback or timeout.
     * sendCommand only sends a move command if it can flip this from true to false, so at most one
     * move is in flight.
     */
    private AtomicBoolean moveCompleted = new AtomicBoolean(false);
    /**
     * True only after more than three consecutive in-area samples while the image PD is stable;
     * handleMessage clears it.
     */
    private AtomicBoolean inScope = new AtomicBoolean(false);
    /**
     * Gates the compensation task in pushIrEyeData and blocks manualMoveTo while true.
     */
    private AtomicBoolean autoTracking = new AtomicBoolean(true);
    /**
     * Keeps a second poll loop from starting while one is running; waitMoveCompletedAsync sets it
     * before submitting.
     */
    private AtomicBoolean waiting = new AtomicBoolean(false);
    /**
     * Allows one queued compensation task at a time; the task clears it in its finally block.
     */
    private AtomicBoolean adjusting = new AtomicBoolean(false);
    private AtomicBoolean pending = new AtomicBoolean(false);
    private AtomicBoolean eyePdStable = new AtomicBoolean(false);
    /**
     * Raised whenever a move completes. The next pushIrEyeData call then clears both eye samples
     * and the average, so frames from before the move are not mixed with frames after it.
     */
    private final AtomicBoolean eyeResetPending = new AtomicBoolean(false);

    /**
     * Best position seen while moving with the eyes in the center area. A negative offset means
     * nothing is recorded yet. It is reset by handleMessage and after a successful compensation
     * move.
     */
    private com.zalsario.device.control.motor.bean.PdValue candidate = new com.zalsario.device.control.motor.bean.PdValue();

    /**
     * Coordinates of -1 mark an eye as absent; buildImagePd ignores any x <= 0.
     */
    private EyeSample leftEye = new EyeSample(0,0,-1,-1);
    private EyeSample rightEye = new EyeSample(0,0,-1,-1);

    private int outOfScopeCount = 0;
    private int inScopeCount = 0;

    /**
     * Latest coordinate and frame size for one eye, stamped with elapsedRealtime when it is
     * written.
     */
    private static class EyeSample {
        private float eyeWidth;
        private float imageHeight;
        private float eyeX;
        private float eyeY;

        private long timestamp;

        public EyeSample(float eyeWidth, float imageHeight, float eyeX, float eyeY) {
            this.eyeWidth = eyeWidth;
            this.imageHeight = imageHeight;
            this.eyeX = eyeX;
            this.eyeY = eyeY;
        }

        public void reset() {
            this.eyeWidth = 0;
            this.imageHeight = 0;
            this.eyeX = -1;
            this.eyeY = -1;
            this.timestamp = 0;
        }

        /**
         * Fails right after reset, because the coordinates return to -1 and the sizes to 0.
         */
        public boolean isValid() {
            return eyeX > 0 && eyeY > 0 && eyeWidth > 0 && imageHeight > 0;
        }

        /**
         * An eye counts as recent for 150 ms after its sample; after reset the timestamp is 0, so
         * this fails.
         */
        public boolean isRecent() {
            return SystemClock.elapsedRealtime() - timestamp < 150 && isValid();
        }
    }

    // ===== 长期停滞监控 =====
    private int stallMotorPd = -1;       // 停滞基准的 motorPd
    /**
     * Baseline fields are captured on the first sample while moving. They are cleared by a
     * direction change, a new move command or handleMessage; -1 means no baseline.
     */
    private float stallImagePd = -1;     // 该电机脉冲内 imagePd 的稳定值
    /**
     * Advanced when the position reaches a new multiple of ten more than 20 away from
     * stallMotorPd.
     */
    private int stallLastPd = -1;        // 停滞期间最后一次电机脉冲

    // 上一次电机反馈的 PD
    private AtomicInteger lastPd = new AtomicInteger(-1);

    /**
     * 前一个 PD 值，用于判断电机运动方向
     */
    private AtomicInteger prevPd = new AtomicInteger(-1);

    /**
     * 前一个 PD 值的记录时间
     */
    private AtomicLong prevPdTime = new AtomicLong(-1);

    /**
     * 电机运动方向：1=上升, -1=下降, 0=未知
     */
    private AtomicInteger trendDirection = new AtomicInteger(0);

    /**
     * 上一次电机反馈的记录时间
     */
    private AtomicLong lastPdTime = new AtomicLong(-1);

    /**
     * 上一次电机反馈的值变化时间
     */
    private AtomicLong lastChangeTime = new AtomicLong(0);

    private AtomicInteger lastTargetPd = new AtomicInteger(-1);


    /**
     * 图像PD平均值的统计开始时间
     */
    private AtomicLong averageStartTime = new AtomicLong(-1L);

    /**
     * 图像PD平均值，用于判断双眼测量结果是否稳定
     */
    private float averagePd = 0;

    /**
     * 图像PD平均值计数
     */
    private int averageCount = 0;

    private AtomicInteger pdCompensationCandidate = new AtomicInteger(-1);

    private AtomicInteger pdCompensationCount = new AtomicInteger(0);

    private AtomicInteger pdCompensationState = new AtomicInteger(0);

    /**
     * Lazily creates the single instance. The outer null check avoids taking the lock once the
     * instance exists.
     */
    public static MotorControl getInstance() {
        if (instance == null) {
            synchronized (MotorControl.class) {
                if (instance == null) {
                    instance = new MotorControl();
                }
            }
        }

        return instance;
    }

    /**
     * Lazily builds a callback that forwards dispatcher messages to handleMessage, so release can
     * remove the same object that registerHandler added.
     */
    private com.zalsario.athu200ai.athu200ac.MessageCallback getMessageHandler() {
        if (messageHandler == null) {
            synchronized (this) {
                if (messageHandler == null) {
                    messageHandler = new com.zalsario.athu200ai.athu200ac.MessageCallback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            return MotorControl.this.handleMessage(msg);
                        }
                    };
                }
            }
        }

        return messageHandler;
    }

    /**
     * release sets the field to null, so a later call builds a new instance that has not been
     * opened.
     */
    private com.zalsario.serialport.SerialPortUtil getSerialPort() {
        if (serialPort == null) {
            synchronized (MotorControl.class) {
                if (serialPort == null) {
                    serialPort = new com.zalsario.serialport.SerialPortUtil();
                }
            }
        }

        return serialPort;
    }

    /**
     * Takes a fresh message id before adding the listener, so the delayed message from
     * pushIrEyeData carries an id that handleMessage recognises.
     */
    private void registerHandler() {
        this.motorMessageId = com.zalsario.athu200ai.MessageDispatcher.getInstance().nextId();
        com.zalsario.athu200ai.athu200ac.MessageCallback messageHandler = getMessageHandler();
        com.zalsario.athu200ai.MessageDispatcher.getInstance().addListener(messageHandler);
    }

    public String getLastResponse() {
        return lastResponse;
    }

    /**
     * True only when moveCompleted is set and the last pushIrEyeData call judged the image PD
     * stable.
     */
    public boolean isEyePdStableAndMoving() {
        return !isMoving() && eyePdStable.get();
    }

    public boolean isAutoTracking() {
        return autoTracking != null && autoTracking.get();
    }

    /**
     * Both flags must hold: the last move has finished and the eyes have been centered for more
     * than three stable samples.
     */
    public boolean isMoveCompletedInScope() {
        return moveCompleted.get() && inScope.get();
    }

    /**
     * Derived only from moveCompleted, so it also reports true before the first reply after
     * start-up.
     */
    public boolean isMoving() {
        return !moveCompleted.get();
    }

    /**
     * Goes through turnToAngle with target 0, so it sends the zero command and polls
     * asynchronously with the 180 s timeout.
     */
    public void moveToZero() {
        turnToAngle(0, false);
    }

    public void stopAutoTracking() {
        if (autoTracking == null) {
            return;
        }

        autoTracking.set(false);
    }

    public int getCurrentPd(){
        // While moving, or when the cached position is under 200 ms old, the cached value is
        // returned with no I/O. Otherwise "get" is sent at most every 300 ms, with 20 ms sleeps,
        // until the position timestamp changes or 1 s passes. Returns -1 when serialPort is null
        // or its isOpened() check fails.
        if (isMoving()) {
            return motorPosition.getValue();
        }

        if (serialPort == null || !serialPort.isOpened()) {
            return -1;
        }

        long startTime = motorPosition.getTimestamp();
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - startTime < 200) {
            return motorPosition.getValue();
        }

        long lastReqeustTime = -1;
        long waitStartTime = nowTime;
        // Example: starting at t=0, "get" is sent at 0 ms and again after 300 ms. The loop stops
        // once the timestamp differs from its value on entry, or once about 1 s has passed. A
        // caller can therefore be blocked for up to a second.
        do {
            nowTime = SystemClock.elapsedRealtime();
            long waitTime = nowTime - waitStartTime;

            long lastPdTime = motorPosition.getTimestamp();

            if (lastReqeustTime <= 0 || (nowTime - lastReqeustTime) > 300) {
                String cmd = MotorCommands.getCommand();
                sendCommand(cmd, null, false);
                lastReqeustTime = nowTime;
            }

            try {
                Thread.sleep(20);
            } catch (Exception e) {

            }

            if (waitTime >= 1000) {
                break;
            }

            if (lastPdTime > 0 && startTime != lastPdTime) {
                break;
            }

        } while (true);

        return motorPosition.getValue();
    }

    /**
     * The callback parameter is used only by onOpened's start-up wait and by onError. Handler
     * registration is posted to the main thread after the port is opened.
     */
    public void init(String port, MotorStatusListener callback) {
        Log.d(TAG, "init");
        if (getSerialPort() == null) {
            return;
        }

        String portName = port;
        serialPort.open(portName, 9600, new com.zalsario.serialport.SerialPortCallback() {
            // 判断电机位置是否已停止变化
            private boolean isSettled(long nowTime) {
                // Reports a move as settled once the motor has replied and the position has not
                // changed for more than 1 s. Example: last change at 10000 ms, now 11200 ms, idle
                // 1200 > 1000, so settled. A pending zero command whose position is not 600 gets
                // 30 s instead. A change time of 0, as left by ok/error or a new move, gives idle
                // 0, so not settled.
                if (!replied.get()) {
                    return false;
                }

                long changeTime = lastChangeTime.get();
                long idleTime = 0;
                if (nowTime > 0 && changeTime > 0) {
                    idleTime = nowTime - changeTime;
                }

                // 归零运动允许更长时间无变化
                if (pendingCommand != null && pendingCommand.startsWith(MotorCommands.zeroCommand()) && motorPosition.getValue() != 600) {
                    return idleTime > 30000;
                }

                return idleTime > 1000;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSending() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {
                // Pauses 500 ms before and after the version query, then starts a 60 s non-zero
                // wait. Because no move command was sent, replied is forced after 2 s of silence,
                // and the listener hears onComplete.
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String sCommand = MotorCommands.versionCommand();
                sendCommand(sCommand, null, false);

                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                waitMoveCompletedAsync(callback, false, motorPosition.getValue(), 60000);
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onComplete(error);
                }
            }

            @Override
            public void onDataReceived(byte[] buffer) {
                // The raw bytes are turned into hex, spaces are removed and the hex is turned back
                // into text, so every branch below compares plain strings.
                String data = com.zalsario.serialport.util.HexUtil.bytesToHex(buffer);
                data = data.trim().replace(" ", "");
                data = com.zalsario.serialport.util.HexUtil.hexToString(data);
                data = data.trim();

                if (debugLog.get()) {
                    Log.d(TAG, "Receive " + data);
                }

                // An empty reply counts as a failure, and lastPd and lastChangeTime are cleared so
                // the next number always registers as a change.
                if (TextUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailed(data);
                    }

                    lastPd.set(-1);
                    lastChangeTime.set(0);
                    return;
                }

                // "ok" marks the command as acknowledged, which isSettled and waitMoveCompleted
                // require before they will finish a move.
                if (data.equalsIgnoreCase("ok")) {
                    if (listener != null) {
                        listener.onSucceed();
                    }

                    lastPd.set(-1);
                    lastChangeTime.set(0);
                    replied.set(true);

                    return;
                }

                if (data.equalsIgnoreCase("error")) {
                    if (listener != null) {
                        listener.onFailed(data);
                    }

                    lastPd.set(-1);
                    lastChangeTime.set(0);
                    return;
                }

                // Move-done marker. Every space-separated token except the marker is parsed, and
                // the last integer wins; for example "sdone 560" gives 560. That value goes only
                // to onCurrentPd, and motorPosition is left unchanged.
                if (data.contains("sdone")) {
                    moveCompleted.set(true);
                    pendingCommand = null;

                    int currentMotorPd = -1;
                    String[] lines = data.split(" ");
                    for (String line : lines) {
                        try {
                            if (line.contains("sdone")) {
                                continue;
                            }
                            int motorPd = Integer.parseInt(line.trim());
                            currentMotorPd = motorPd;
                        } catch (Exception ex) {
                        }
                    }

                    if (currentMotorPd >= 0) {
                        if (MotorControl.this.callback != null) {
                            MotorControl.this.callback.onCurrentPd(currentMotorPd);
                        }

                        if (debugLog.get()) {
                            Log.d(TAG, "currentMotorPd:" + currentMotorPd);
                        }
                    }

                    if (debugLog.get()) {
                        Log.d(TAG, "moveCompleted");
                    }

                    eyeResetPending.set(true);

                    if (MotorControl.this.callback != null) {
                        MotorControl.this.callback.onMoveCompleted();
                    }
                    return;
                }

                // Same handling as sdone, for the zero-done marker: completes the move, clears
                // pendingCommand and schedules the eye reset.
                if (data.contains("zdone")) {
                    moveCompleted.set(true);
                    pendingCommand = null;

                    int currentMotorPd = -1;
                    String[] lines = data.split(" ");
                    for (String line : lines) {
                        try {
                            if (line.contains("zdone")) {
                                continue;
                            }
                            int motorPd = Integer.parseInt(line.trim());
                            currentMotorPd = motorPd;
                        } catch (Exception ex) {
                        }
                    }

                    if (currentMotorPd >= 0) {
                        if (MotorControl.this.callback != null) {
                            MotorControl.this.callback.onCurrentPd(currentMotorPd);
                        }

                        if (debugLog.get()) {
                            Log.d(TAG, "currentMotorPd:" + currentMotorPd);
                        }
                    }

                    if (debugLog.get()) {
                        Log.d(TAG, "moveCompleted");
                    }

                    eyeResetPending.set(true);

                    if (MotorControl.this.callback != null) {
                        MotorControl.this.callback.onMoveCompleted();
                    }
                    return;
                }

                // Text after the last ':' is kept as lastResponse. An empty tail goes to
                // listener.onFailed with the full line, as empty and "error" lines do.
                if (data.contains(":")) {
                    // Example: a reply "abc:xyz" stores "xyz"; "abc:" stores an empty string and
                    // is reported through onFailed.
                    String response = data.substring(data.lastIndexOf(":") + 1);
                    lastResponse = response;
                    if (listener != null) {
                        if (!TextUtils.isEmpty(response)) {
                            listener.onSucceed(response);
                        } else {
                            listener.onFailed(data);
                        }
                    }
                } else {
                    try {
                        int prevMotorPd = lastPd.get();

                        Integer updateMotorPd = null;
                        try {
                            // Text that is not an integer returns at once, skipping onCurrentPd,
                            // the settle check and listener.onSucceed.
                            updateMotorPd = Integer.valueOf(data);
                        } catch (Exception ex) {
                        }

                        if (updateMotorPd == null) {
                            return;
                        }
                        final int currentMotorPd = updateMotorPd;

                        final int prevMotorPd2 = prevPd.get();
                        final long prevMotorTime2 = prevPdTime.get();
                        final long lastFeedbackTime = lastPdTime.get();
                        final long nowTime = SystemClock.elapsedRealtime();
                        final long timeInterval = nowTime - lastFeedbackTime;
                        // lastPdTime only advances while moving. After more than 3 s without
                        // moving feedback, the recorded direction is dropped to unknown.
                        if (timeInterval > 3000) {
                            trendDirection.set(0);
                        }

                        int prevTrend = trendDirection.get();

                        motorPosition.setValue(currentMotorPd);
                        lastPd.set(currentMotorPd);

                        // lastPd is reset to -1 by ok/error replies and by each move command, so
                        // the first number after them always counts as a change.
                        if (prevMotorPd != currentMotorPd) {
                            lastChangeTime.set(nowTime);
                        }

                        if (!moveCompleted.get()){
                            lastPdTime.set(nowTime);
                        }

                        // Direction is updated only when both earlier values are positive and the
                        // previous feedback is at most 500 ms old. Example: prevPd 500, lastPd
                        // 510, now 520 gives trend 1 and prevTrend2 1; if the trend was 0,
                        // direction becomes 1 and prevPd becomes 520. While the trend stays the
                        // same, prevPd keeps its older reference.
                        if (prevMotorPd > 0 && prevMotorPd2 > 0 && timeInterval <= 500) {
                            if (prevMotorPd != currentMotorPd) {
                                int trend = (currentMotorPd > prevMotorPd) ? 1 : -1;
                                int prevTrend2 = (currentMotorPd > prevMotorPd2) ? 1 : (currentMotorPd < prevMotorPd2) ? -1 : 0;

                                // 与前一个 PD 的方向不一致，只记录当前 PD
                                if (trend != prevTrend2) {
                                    // This early return leaves onDataReceived entirely, so this
                                    // sample triggers no onCurrentPd, no settle check and no
                                    // listener call. Example: 500 then 510 then 505 gives trend -1
                                    // against prevTrend2 1.
                                    prevPd.set(currentMotorPd);
                                    prevPdTime.set(nowTime);
                                    return;
                                }

                                // 运动方向改变，重置停滞基准并记录新方向
                                if (trend != prevTrend) {
                                    stallMotorPd = -1;
                                    stallImagePd = -1;
                                    stallLastPd = -1;

                                    prevPd.set(currentMotorPd);
                                    prevPdTime.set(nowTime);

                                    trendDirection.set(trend);
                                }
                            } else {
                                prevPd.set(currentMotorPd);
                                prevPdTime.set(nowTime);
                            }
                        } else {
                            prevPd.set(currentMotorPd);
                            prevPdTime.set(nowTime);
                        }

                        if (debugLog.get()) {
                            Log.d(TAG, "currentMotorPd:" + currentMotorPd);
                        }

                        if (MotorControl.this.callback != null) {
                            MotorControl.this.callback.onCurrentPd(currentMotorPd);
                        }

                        // Writes the isSettled result back to the flag, so a false result leaves
                        // the move in progress for the next sample or the poll loop.
                        if (!moveCompleted.get()) {
                            boolean moveCompletedChanged = isSettled(nowTime);
                            moveCompleted.set(moveCompletedChanged);
                            if (moveCompletedChanged){
                                if (debugLog.get()) {
                                    Log.d(TAG, "moveCompleted");
                                }

                                eyeResetPending.set(true);

                                if (MotorControl.this.callback != null) {
                                    MotorControl.this.callback.onMoveCompleted();
                                }
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onSucceed(data);
                    }
                }
            }
        });

        // Registration is posted to the main thread, so motorMessageId may still be 0 for eye
        // samples pushed right after init returns.
        com.zalsario.athu200ai.MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                registerHandler();
            }
        });
    }

    /**
     * Ignored while auto tracking is on, which is the default; stopAutoTracking has to be called
     * first.
     */
    public void manualMoveTo(int pd) {
        if (this.autoTracking.get()) {
            return;
        }

        turnToAngle(pd, false);
    }

    /**
     * Example: with width 960 and scale 0.8, the result is 960/960 * 0.8 * 2 = 1.6; with width 480
     * it is 0.8.
     */
    private float pixelScale(int imageWidth) {
        if (this.motorScale <= 0) {
            return -1;
        }

        return (imageWidth / 960.0f * this.motorScale * 2);
    }

    /**
     * Returns null when buildImagePd rejects the input or the scale is not positive. It calls
     * getCurrentPd, which may block for up to about 1 s.
     */
    public TargetMotorPd computeTargetPd(int imageWidth, float leftEyeX, float rightEyeX){
        ImagePd imagePd = buildImagePd(imageWidth, leftEyeX, rightEyeX);
        TargetMotorPd targetMotorPd = toTargetMotorPd(imagePd);
        return targetMotorPd;
    }

    /**
     * Closes and drops the port and unregisters the message handler. The singleton stays the same
     * object, so init can open a port again.
     */
    public void release() {
        if (this.serialPort != null) {
            serialPort.close();
            this.serialPort = null;
        }

        if (this.messageHandler != null) {
            com.zalsario.athu200ai.MessageDispatcher.getInstance().removeListener(this.messageHandler);
            this.messageHandler = null;
        }
    }

    public void setCallback(OnMotorCallback callback) {
        this.callback = callback;
    }

    public void setMotorScale(float scale) {
        this.motorScale = scale;
    }

    /**
     * One field shared by all commands, replaced on every sendCommand call. Replies are routed to
     * whichever listener was passed last, including null from the poll loop.
     */
    private MotorListener listener = null;
    /**
     * Holds the command of the move in flight. isSettled reads it to give zero moves their longer
     * idle limit; done markers and the timeout clear it.
     */
    private volatile String pendingCommand = null;
    /**
     * Returns false for an empty command, or for a move command while another move has not
     * completed. Move commands reset the reply, change and stall state before sending, then wait
     * for completion. The wait blocks this thread when syncCheckMotorStatus is true and otherwise
     * runs on the executor, with 180 s allowed for zero and 60 s for set. If a wait is already
     * running, the async path starts none.
     */
    private boolean sendCommand(String cmd, MotorListener callback, boolean syncCheckMotorStatus) {
        this.listener = callback;

        if (TextUtils.isEmpty(cmd)) {
            return false;
        }

        if (getSerialPort() == null) {
            return false;
        }

        boolean isZeroCommand = cmd.startsWith(MotorCommands.zeroCommand());
        boolean isMoveCommand = cmd.startsWith(MotorCommands.setPrefix()) || isZeroCommand;
        if (isMoveCommand) {
            if (!moveCompleted.compareAndSet(true, false)){
                return false;
            }

            this.pendingCommand = cmd;
            replied.set(false);
            lastChangeTime.set(0);
            lastPd.set(-1);

            stallMotorPd = -1;
            stallImagePd = -1;
            stallLastPd = -1;
        }

        if (debugLog.get()) {
            Log.d(TAG, "send cmd:" + cmd + ",isMoveCmd:" + isMoveCommand);
            if (isMoveCommand) {
                Log.d(TAG, "start move");
            }
        }

        final int startMotorPd = motorPosition.getValue();
        serialPort.send(cmd);

        if (isMoveCommand) {
            long timeout = isZeroCommand ? 180000 : 60000;

            // 发送运动命令后，轮询电机状态直到运动完成
            if (syncCheckMotorStatus) {
                waitMoveCompleted(null, isZeroCommand, startMotorPd, timeout, true);
            } else {
                waitMoveCompletedAsync(null, isZeroCommand, startMotorPd, timeout);
            }
        }

        return true;
    }

    /**
     * Target 0 sends the zero command. Other targets are clamped to 400–699 and rounded to the
     * nearest ten. Examples: 350 becomes 400, 454 becomes 450, 456 becomes 460, and 734 clamps to
     * 699 and rounds to 700. Returns true without sending when getCurrentPd already equals the
     * target. onMoveTo is called even if sendCommand then refuses.
     */
    public boolean turnToAngle(int lockedPd, boolean syncCheckMotorStatus) {
        try {
            String cmd;
            int pd = lockedPd;

            if (pd == 0) {
                cmd = MotorCommands.zeroCommand();
                pd = 0;
            } else {
                if (pd < 400) {
                    pd = 400;
                } else {
                    pd = Math.min(pd, 699);
                }

                // 按10取整，个位四舍五入
                int steps = pd / 10 * 10;
                int remainder = pd % 10;
                if (remainder >= 5) {
                    steps += 10;
                }

                cmd = MotorCommands.setCommand(Math.abs(steps));
                pd = steps;
            }

            int motorPd = getCurrentPd();
            if (pd == motorPd) {
                return true;
            }

            if (callback != null) {
                callback.onMoveTo(pd);
            }

            boolean result = sendCommand(cmd, null, syncCheckMotorStatus);
            if (debugLog.get()) {
                Log.d(TAG, "inTurnToAngle pd:" + lockedPd + ",newPd:" + pd + ",currentPd:" + motorPd + ",isSyncCheckMotorStatus:" + syncCheckMotorStatus + ",sendResult:" + result);
            }

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 恢复自动跟踪
     * @param moveTo 是否回到零位，否则只查询当前位置
     */
    public void restoreAutoTracking(boolean moveTo) {
        // With moveTo true, the motor is sent to zero; otherwise only a position query goes out.
        // Re-enabling sets averagePd to -1, so the next eye sample starts a new stability run.
        if (autoTracking == null) {
            return;
        }

        if (moveTo) {
            turnToAngle(0, false);
        } else {
            sendCommand(MotorCommands.getCommand(), null, false);
        }

        if (!autoTracking.get()) {
            autoTracking.set(true);
            averagePd = -1;
        }
    }

    /**
     * 计算PD系数
     * @param imageWidth 眼睛图像宽度，单位是像素
     */
    private float pdScale(int imageWidth) {
        // Reciprocal of pixelScale, in motor units per image pixel. Example: width 960 gives 1/1.6
        // = 0.625.
        float scale = pixelScale(imageWidth);
        if (scale <= 0) {
            return -1;
        }

        return (1.0f / scale);
    }

    /**
     * 计算双眼图像的PD
     * @param imageWidth 眼睛图像宽度，单位是像素
     * @param leftEyeX 左眼图像x坐标
     * @param rightEyeX 右眼图像x坐标
     */
    public ImagePd buildImagePd(int imageWidth, float leftEyeX, float rightEyeX) {
        // The left eye is measured from the right edge of its image and the right eye from the
        // left edge. With both eyes the target is imageWidth, so diff = R - L. Example: W=960,
        // L=500, R=470 gives current 930 and diff -30; the judge value is 2*16 = 32, so the eyes
        // are in scope. With only the left eye at 520, current is 440 and diff is -40 against a
        // judge value of 16, so they are out of scope. With no eye, the judge value is 0 and the
        // result is never in scope.
        if (imageWidth <= 0 || leftEyeX > imageWidth || rightEyeX > imageWidth) {
            return null;
        }

        float leftCenterDiff = 0;
        float leftImagePd = 0;

        if (leftEyeX > 0) {
            leftImagePd = Math.abs(imageWidth - leftEyeX);
            leftCenterDiff = leftEyeX - (imageWidth / 2.0f);
        }

        float rightCenterDiff = 0;
        float rightImagePd = 0;

        if (rightEyeX > 0) {
            rightImagePd = Math.abs(rightEyeX);
            rightCenterDiff = rightEyeX - (imageWidth / 2.0f);
        }

        float currentImagePd = leftImagePd + rightImagePd;

        float absLeftCenterDiff = Math.abs(leftCenterDiff);
        float absRightCenterDiff = Math.abs(rightCenterDiff);

        float targetImagePd = imageWidth;
        float pixelValue = (pixelScale(imageWidth) * 1) * 10;
        float judgeImagePdValue = 0;

        if (leftImagePd > 0 && rightImagePd > 0) {
            judgeImagePdValue += pixelValue * 2;
        } else if (leftImagePd > 0) {
            judgeImagePdValue += pixelValue;
            if (leftCenterDiff > 0) {
                targetImagePd = currentImagePd + absLeftCenterDiff;
            } else {
                targetImagePd = currentImagePd - absLeftCenterDiff;
            }
        } else if (rightImagePd > 0) {
            judgeImagePdValue += pixelValue;
            if (rightCenterDiff > 0) {
                targetImagePd = currentImagePd - absRightCenterDiff;
            } else {
                targetImagePd = currentImagePd + absRightCenterDiff;
            }
        } else {
            targetImagePd = currentImagePd;
        }

        float diffImagePd = currentImagePd - targetImagePd;

        boolean inScope = (Math.abs(diffImagePd) < judgeImagePdValue);

        ImagePd imagePd = new ImagePd();
        imagePd.setEyeImageWidth(imageWidth);
        imagePd.setLeftEyeX(leftEyeX);
        imagePd.setRightEyeX(rightEyeX);
        imagePd.setCurrentImagePd(currentImagePd);
        imagePd.setTargetImagePd(targetImagePd);
        imagePd.setDiffImagePd(diffImagePd);
        imagePd.setJudgeImagePdValue(judgeImagePdValue);
        imagePd.setInScope(inScope);

        return imagePd;
    }

    /**
     * 将图像PD转换为电机PD
     * @param imagePd 图像PD对象
     * @return 电机PD对象
     */
    public TargetMotorPd toTargetMotorPd(ImagePd imagePd) {
        // Target = current position + diff * pdScale, truncated by the int cast. Example: position
        // 500, diff -40, scale 0.625 gives 475. It reads the position through getCurrentPd, so it
        // can block, and it returns -1 plus the offset when the port is closed and the motor is
        // idle.
        if (imagePd == null) {
            return null;
        }

        float scale = pdScale(imagePd.getEyeImageWidth());
        if (scale <= 0) {
            return null;
        }

        float diff = imagePd.getDiffImagePd();
        float targetImagePd = imagePd.getTargetImagePd();
        float currentImagePd = imagePd.getCurrentImagePd();
        float judgeImagePdValue = imagePd.getJudgeImagePdValue();

        int currentMotorPd = getCurrentPd();

        TargetMotorPd targetMotorPd = new TargetMotorPd();

        int targetPd = (int)(currentMotorPd + (float) (diff * scale));

        targetMotorPd.setTargetMotorPd(targetPd);
        targetMotorPd.setCurrentMotorPd(currentMotorPd);
        targetMotorPd.setImagePd(imagePd);

        return targetMotorPd;
    }

    /**
     * 推送左眼或右眼图像坐标数据
     * @param imageWidth 单眼图像宽度，单位是像素
     * @param eyeType 眼睛类型，0=左眼，1=右眼
     * @param eyeX 图像目标坐标x
     */
    public void pushIrEyeData(int imageWidth, int imageHeight, int eyeType, float eyeX, float eyeY) {
        // Samples with negative coordinates or sizes are dropped. An eyeType other than 0 or 1
        // updates no sample but still reschedules the timeout and rechecks stability. Both eyes
        // are combined using this call's imageWidth.
        if (imageWidth <= 0 ||
                imageHeight <= 0 ||
                eyeX < 0 || eyeY < 0) {
            return;
        }

        float eyeCenterX = imageWidth / 2.0f;
        float eyeOffset = eyeX - eyeCenterX;

        if (eyeResetPending.getAndSet(false)) {
            leftEye.reset();
            rightEye.reset();
            averagePd = -1;
        }

        if (eyeType == 0) {
            leftEye.eyeWidth = imageWidth;
            leftEye.imageHeight = imageHeight;
            leftEye.eyeX = eyeX;
            leftEye.eyeY = eyeY;
            leftEye.timestamp = SystemClock.elapsedRealtime();
        } else
        if (eyeType == 1) {
            rightEye.eyeWidth = imageWidth;
            rightEye.imageHeight = imageHeight;
            rightEye.eyeX = eyeX;
            rightEye.eyeY = eyeY;
            rightEye.timestamp = SystemClock.elapsedRealtime();
        }

        // Each sample pushes the reset message back to 350 ms from now, so handleMessage clears
        // stability only after samples stop arriving.
        com.zalsario.athu200ai.MessageDispatcher.getInstance().cancel(motorMessageId);
        com.zalsario.athu200ai.MessageDispatcher.getInstance().sendDelayed(motorMessageId, 350);

        float curLeftEyeX = leftEye.eyeX;
        float curRightEyeX = rightEye.eyeX;
        ImagePd imagePd = buildImagePd(imageWidth, curLeftEyeX, curRightEyeX);
        if (imagePd == null) {
            return;
        }

        float leftCenterPointDiffX = (leftEye.isRecent()) ? (leftEye.eyeX - leftEye.eyeWidth / 2.0f) : 0;
        float rightCenterPointDiffX = (rightEye.isRecent()) ? (rightEye.eyeX - rightEye.eyeWidth / 2.0f) : 0;

        float currentImagePd = imagePd.getCurrentImagePd();
        float targetImagePd = imagePd.getTargetImagePd();
        float diffImagePd = imagePd.getDiffImagePd();
        float absDiffImagePd = Math.abs(diffImagePd);
        float inCenterAreaDiff = imagePd.getJudgeImagePdValue();
        boolean inCenterArea = imagePd.isInScope();

        int currentMotorPd = motorPosition.getValue();

        if (debugLog.get()) {
            Log.d(TAG, "pushIrEyeData leftCenterPointDiffX:" + leftCenterPointDiffX + ",rightCenterPointDiffX:" + rightCenterPointDiffX);
        }

        // While moving, the candidate records the position with the smallest in-area offset. An
        // empty candidate (offset < 0) takes the first sample, a different position replaces it
        // only with a smaller offset, and the same position keeps the minimum of the two.
        if (isMoving()) {
            if (inCenterArea) {
                if (candidate != null) {
                    float minDiffValue = candidate.getOffset();
                    int minDiffMotorPd = candidate.getPd();

                    if (minDiffValue < 0 || (minDiffMotorPd != currentMotorPd && absDiffImagePd < minDiffValue)) {
                        candidate.setOffset(absDiffImagePd);
                        candidate.setPd(currentMotorPd);
                    } else {
                        if (minDiffValue >= 0 && minDiffMotorPd == currentMotorPd) {
                            candidate.setOffset(Math.min(minDiffValue, absDiffImagePd));
                        }
                    }
                }
            }

            // 记录电机停滞时的脉冲和图像PD基准
            int motorPd = stallMotorPd;
            float motorImagePd = stallImagePd;
            int lastMotorPd = stallLastPd;
            // The first moving sample sets the baseline. After that, only stallLastPd advances,
            // and only at multiples of ten more than 20 away from the baseline.
            if (motorPd > 0 && motorImagePd > 0) {

                // 只处理逢十的脉冲
                int threshold = 20;
                if (currentMotorPd % 10 == 0 && Math.abs(currentMotorPd - motorPd) > threshold) {
                    if (lastMotorPd > 0 && currentMotorPd != lastMotorPd) {
                        this.stallLastPd = currentMotorPd;
                        int motorPdDiffValue = Math.abs(currentMotorPd - motorPd);
                        float imageDiffValue = Math.abs(currentImagePd - motorImagePd);
                    }
                }
            } else {
                this.stallMotorPd = currentMotorPd;
                this.stallImagePd = currentImagePd;
                this.stallLastPd = currentMotorPd;
            }
        }

        if (callback != null) {
            callback.onImagePd((int) targetImagePd, (int) currentImagePd);
        }

        float averageImagePd = this.averagePd;

        if (debugLog.get()) {
            Log.d(TAG, "pushIrEyeData currentImagePd:" + currentImagePd +
                    ",targetImagePd:" + targetImagePd +
                    ",averageImagePd:" + averageImagePd +
                    ",diffImagePd:" + diffImagePd +
                    ",inCenterAreaDiff:" + inCenterAreaDiff);
        }

        long nowTime = SystemClock.elapsedRealtime();
        long startTime = averageStartTime.get();
        long stabilizationTime = (startTime > 0) ? (nowTime - startTime) : 0;

        // averagePd holds the first value of the current run and is not updated while later
        // samples stay within 10 pixels of it. Example: with a reference of 930, a sample of 935
        // extends the run and 945 restarts it. A restart also clears the other eye's sample.
        float diffImagePdValue = Math.abs(currentImagePd - averageImagePd);
        if (averageImagePd <= 0 || diffImagePdValue >= 10) {
            averagePd = currentImagePd;
            averageCount = 1;
            outOfScopeCount = 0;
            inScopeCount = 0;

            averageStartTime.set(nowTime);

            if (eyeType == 0) {
                rightEye.reset();
            } else
            if (eyeType == 1) {
                leftEye.reset();
            }
        } else {
            averageCount++;

            if (!inCenterArea) {
                outOfScopeCount++;
                inScopeCount = 0;
            } else {
                outOfScopeCount = 0;
                inScopeCount++;
            }
        }

        // With both eyes present, the value is stable after 500 ms, or more than 20 samples, or
        // more than 250 ms with more than 10 samples. Example: 300 ms and 11 samples is stable.
        // With one eye, the time limits double.
        boolean isEyePdStable = false;
        if (curLeftEyeX > 0 && curRightEyeX > 0) {
            isEyePdStable = (stabilizationTime >= 500) || (averageCount > 20) || (stabilizationTime > 250 && averageCount > 10);
        } else {
            isEyePdStable = (stabilizationTime >= 1000) || (averageCount > 20) || (stabilizationTime > 500 && averageCount > 10);
        }
        eyePdStable.set(isEyePdStable);

        if (debugLog.get()) {
            Log.d(TAG, "pushIrEyeData eyeType:" + eyeType + ",averageImagePdCount:" + averageCount +",stabilizationTime:" + stabilizationTime + ",isEyePdStable:" + isEyePdStable);
        }

        inScope.set(inScopeCount > 3 && isEyePdStable);

        if (isEyePdStable) {
            // Compensation is queued only when tracking is on, no move or poll loop is running and
            // no other compensation task is pending.
            if (this.autoTracking.get() && moveCompleted.get() && !waiting.get() && !adjusting.get()) {

                adjusting.set(true);

                final long startCompensationTime = SystemClock.elapsedRealtime();
                final ImagePd lastImagePd = imagePd;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long nowTime = SystemClock.elapsedRealtime();
                            // The executor is single-threaded, so a task that waited more than 200
                            // ms behind a poll loop is dropped instead of acting on old image
                            // data.
                            if (nowTime - startCompensationTime > 200) {
                                return;
                            }

                            long lastChangeTime = lastPdTime.get();
                            int trend = trendDirection.get();
                            long timeInterval = (lastChangeTime < 0) ? -1 : nowTime - lastChangeTime;

                            com.zalsario.device.control.motor.bean.PdValue minDiffPd = candidate;
                            boolean isCentered = inScope.get();

                            // The best-seen candidate is used when the eyes are not centered, or
                            // when they are centered but the candidate's offset is under half the
                            // current offset.
                            boolean isCompensationNeeded = minDiffPd != null && (
                                    (!isCentered && minDiffPd.isValid()) ||
                                            (isCentered && minDiffPd.isValid() && minDiffPd.getOffset() < absDiffImagePd / 2));

                            if (isCompensationNeeded) {
                                int targetPd = minDiffPd.getPd();

                                boolean canCompensation = true;
                                // Skips a move against the recorded direction if moving feedback
                                // arrived less than 3 s ago. Example: the trend is rising, the
                                // position is 520, the target is 500 and the last feedback was 1 s
                                // ago, so nothing is sent.
                                if (timeInterval > 0 && (targetPd > currentMotorPd && trend < 0 ||
                                        targetPd < currentMotorPd && trend > 0)) {
                                    if (timeInterval < 3000) {
                                        canCompensation = false;
                                    }
                                }

                                if (!canCompensation) {
                                    return;
                                }

                                // Synchronous here, so this executor thread polls until the move
                                // completes, and any async wait requested meanwhile finds waiting
                                // set and returns.
                                boolean result = turnToAngle(targetPd, true);

                                if (result) {
                                    minDiffPd.reset();
                                }
                            } else if (!isCentered) {
                                // With no usable candidate and the eyes off center, the target is
                                // computed from the image offset, which reads the position again
                                // through getCurrentPd.
                                TargetMotorPd targetMotorPd = toTargetMotorPd(lastImagePd);
                                int motorPd = targetMotorPd != null ? targetMotorPd.getTargetMotorPd() : -1;

                                boolean canCompensation = true;
                                if (timeInterval > 0 && (motorPd > currentMotorPd && trend < 0 ||
                                        motorPd < currentMotorPd && trend > 0)) {
                                    if (timeInterval < 3000) {
                                        canCompensation = false;
                                    }
                                }

                                if (!canCompensation) {
                                    return;
                                }

                                if (motorPd > 0) { // 移动到目标电机脉冲
                                    turnToAngle(motorPd, true);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            adjusting.set(false);
                        }
                    }
                });
            }

            if (debugLog.get()) {
                Log.d(TAG, "pushIrEyeData eyeType:" + eyeType + ",x:" + eyeX + ",y:" + eyeY + ",diffX:" + eyeOffset + ",motorScale:" + motorScale + ",moveCompleted:" + moveCompleted.get() + ",isInScope:" + inScope.get());
            }
        }
    }

    /**
     * Runs when eye samples have stopped for 350 ms. It clears stability, scope, candidate and
     * stall baseline so stale data cannot start a compensation.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == motorMessageId) {
            inScope.set(false);
            eyePdStable.set(false);
            averageStartTime.set(-1);

            candidate.reset();

            stallMotorPd = -1;
            stallImagePd = -1;
            stallLastPd = -1;

            return true;
        }

        return false;
    }

    /**
     * Sends "get" every 200 ms until onDataReceived sets moveCompleted. Without a reply, zero mode
     * treats the motor as replied once its position has changed and then stayed idle for more than
     * 1 s; other moves do so after 2 s. The timeout ends the loop only after replied is true. The
     * listener receives "Motor init error" if the loop ends without completion, for example on an
     * exception.
     */
    private void waitMoveCompleted(MotorStatusListener callback, boolean withZero, int oldPd, long timeout, boolean sync) {
        if (sync && waiting.get()) {
            return;
        }

        if (sync) {
            waiting.set(true);
        }

        try {
            long startTime = SystemClock.elapsedRealtime();

            do {
                if (moveCompleted.get()) {
                    break;
                }

                long nowTime = SystemClock.elapsedRealtime();
                long waitTime = nowTime - startTime;

                if (!replied.get()) {
                    if (withZero) {
                        if (lastChangeTime.get() > 0 && (nowTime - lastChangeTime.get()) > 1000) {
                            // 长时间未有变化
                            replied.set(true);
                        }
                    } else {
                        // 长时间未回复
                        if (waitTime > 2000) {
                            replied.set(true);
                        }
                    }
                }

                boolean isCompleted = replied.get() && waitTime > timeout;

                if (isCompleted) {
                    moveCompleted.set(true);
                    pendingCommand = null;
                    break;
                }

                String cmd = MotorCommands.getCommand();
                sendCommand(cmd, null, false);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } while (true);
        }  catch (Exception ex){
        } finally {
            if(sync){
                waiting.set(false);
            }

            if (callback != null) {
                if (moveCompleted.get()) {
                    callback.onComplete();
                } else {
                    callback.onComplete("Motor init error");
                }
            }
        }
    }

    /**
     * One thread serves both the async waits and the compensation tasks, so they run strictly one
     * after another.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Sets waiting before submitting so a second call returns at once. The inner wait runs with
     * sync false and leaves the flag to this finally block.
     */
    private void waitMoveCompletedAsync(MotorStatusListener callback, boolean withZero, int oldPd, long timeout) {
        if (waiting.get()) {
            return;
        }

        waiting.set(true);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    waitMoveCompleted(callback, withZero, oldPd, timeout, false);
                } catch (Exception ex){
                    ex.printStackTrace();
                } finally {
                    waiting.set(false);
                }
            }
        });
    }

    /**
     * Commands are built as hex text, with a fixed terminator appended; sendCommand spots move
     * commands by comparing these hex prefixes.
     */
    private static class MotorCommands {
        protected static String setPrefix() {
            return com.zalsario.serialport.util.HexUtil.stringToHex("set ");
        }

        protected static String terminator() {
            return "0d0a";
        }

        /**
         * Example: setCommand(460) gives the hex of "set " followed by the hex of "460" and the
         * terminator.
         */
        public static String setCommand(int pd) {
            String cmd = setPrefix() + com.zalsario.serialport.util.HexUtil.stringToHex(String.valueOf(pd)) + terminator();
            return cmd;
        }

        public static String getCommand() {
            String cmd = com.zalsario.serialport.util.HexUtil.stringToHex("get") + terminator();
            return cmd;
        }

        public static String zeroCommand() {
            String cmd = com.zalsario.serialport.util.HexUtil.stringToHex("zero") + terminator();
            return cmd;
        }

        public static String versionCommand() {
            String cmd = com.zalsario.serialport.util.HexUtil.stringToHex("ver") + terminator();
            return cmd;
        }
    }
}
