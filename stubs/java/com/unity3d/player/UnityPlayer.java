package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is the host program, not served by
 * any registry). Holds the activity Unity runs in and, instead of delivering UnitySendMessage to a
 * game object, records each message and prints it.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, in order, as {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, methodName, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
