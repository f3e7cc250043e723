// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (outside code, not shipped
// here). Only UnitySendMessage is called by the SDK bridge; instead of reaching a Unity scene,
// each message is logged and kept, so the host example and tests can read what reached the game.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /**
     * One message sent to a Unity game object.
     */
    public static final class Message {
        public final String obj;
        public final String method;
        public final String msg;

        Message(String obj, String method, String msg) {
            this.obj = obj;
            this.method = method;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return obj + "." + method + "(" + msg + ")";
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        Message message = new Message(obj, method, msg);
        Log.i(TAG, "UnitySendMessage " + message);
        synchronized (MESSAGES) {
            MESSAGES.add(message);
        }
    }

    /**
     * The messages sent so far, oldest first (a copy).
     */
    public static List<Message> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
