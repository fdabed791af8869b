/*
 * Controls the pupil-distance motor through a lazily created, process-wide instance; each public
 * operation logs, looks up the motor interface from the HU200 singleton and forwards the call, so
 * no motor state is kept here. The static destroy, called from SdkFunction.destroy after
 * HU200.destroy, releases the instance so the next getInstance builds a new one.
 */
package com.dallatro.visualrecognition.hardware.motor;

import android.util.Log;

import com.zalsario.device.control.motor.OnMotorCallback;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.interfaces.PdMotorFunctionI;

/**
 * 瞳距调节
 */
public class MotorController {

    /**
     * Volatile, so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile MotorController instance;

    /**
     * Calls release on the current instance and then clears the field; if there is no instance,
     * this only logs.
     */
    public static void destroy() {
        Log.i("MotorFunction","xyz add destroy......");
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public static MotorController getInstance() {
        if (instance == null) {
            synchronized (MotorController.class) {
                if (instance == null) {
                    instance = new MotorController();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is cached, so each call reaches whatever HU200.getInstance() returns at that moment.
     */
    private PdMotorFunctionI getPdMotor() {
        return HU200.getInstance().getPdMotorFunction();
    }

    /**
     * Private, so getInstance is the only way to create the controller.
     */
    private MotorController(){}

    /**
     * The pd value goes to the SDK unchanged; no range check is done here.
     */
    public void moveToPd(int pd) {
        Log.i("MotorFunction","xyz add pdMotorMoveToPd......"+pd);
        getPdMotor().pdMotorMoveToPd(pd);
    }

    public void setCallback(OnMotorCallback callback) {
        Log.i("MotorFunction","xyz add setPdMotorCallback......");
        getPdMotor().setPdMotorCallback(callback);
    }

    public void startAutoControl(boolean holdCurrentPd) {
        Log.i("MotorFunction","xyz add startPdMotorAutoControl......");
        /*
         * holdCurrentPd 当手动触发瞳距电机自动控制后，
         * 瞳距电机自动控制功能是否使用当前瞳距持续控制电机运行
         */
        getPdMotor().startPdMotorAutoControl(holdCurrentPd);
    }

    public int getPd() {
        return getPdMotor().getPdMotorPd();
    }

    public void init() {

    }

    public boolean isInPosition() {
        return getPdMotor().isPdMotorInPosition();
    }

    public void release() {

    }

    /*
     * usage: 瞳距电机复位
     */
    public void reset() {
        Log.i("MotorFunction","xyz add resetPdMotor......");
        getPdMotor().resetPdMotor();
    }

    /*
     * usage: 停止瞳距电机自动控制
     */
    public void stopAutoControl() {
        Log.i("MotorFunction","xyz add stopPdMotorAutoControl......");
        getPdMotor().stopPdMotorAutoControl();
    }

}
