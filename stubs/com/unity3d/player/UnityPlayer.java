/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), the host engine that loads these
 * plug-ins. It is not Unity: it holds the activity that Unity would run in and records and prints
 * each message the plug-ins send to a Unity game object.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** The activity the game runs in; the host sets it before calling a plug-in. */
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
