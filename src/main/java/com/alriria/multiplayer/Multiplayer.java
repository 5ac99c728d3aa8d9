/*
 * Static entry points for the multiplayer feature, each forwarding to the one MultiplayerSingleton
 * instance. initialize must run first: until then getInstance returns null, and every other method
 * here does nothing and returns false. Apart from initialize, a true result means only that an
 * instance existed and, for most calls, that the request was handed on. The network work happens
 * later on background threads, and its outcomes are reported through the interface passed to
 * setUpdateInterface.
 */
package com.alriria.multiplayer;

import android.content.Context;
import android.util.Log;

public class Multiplayer {
    private static final String LOG_TAG = "Multiplayer";

    public static boolean initialize(Context context) {
        Log.i(LOG_TAG, "initialize");

        return MultiplayerSingleton.initialize(context);
    }

    /**
     * Reports false both before initialize and after the singleton's own flag is cleared by
     * closing its last context.
     */
    public static boolean isInitialized() {
        boolean isInitialized = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
           isInitialized = multiplayerInstance.isInitialized();
        }

        return isInitialized;
    }

    /**
     * Set this before registration completes, because the singleton opens the polling connection
     * only if an update interface is present at that moment.
     */
    public static boolean setUpdateInterface(MultiplayerUpdateInterface updateInterface) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            multiplayerInstance.setUpdateInterface(updateInterface);
            success = true;
        }

        return success;
    }

    /**
     * True here means registration was started on a background thread. The outcome arrives later
     * as onMultiplayerRegistered, or as onMultiplayerError when the server gives no response.
     */
    public static boolean connect(String serverURL, String playerName, String playerId) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.connect(serverURL, playerName, playerId);
        }

        return success;
    }

    /**
     * The session disconnect must come first: disconnect clears the singleton's client reference,
     * after which disconnectSession finds no client and sends nothing. Returns true whenever the
     * singleton exists, even if there is no client.
     */
    public static boolean disconnect() {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            multiplayerInstance.disconnectSession();
            multiplayerInstance.disconnect();
            success = true;
        }

        return success;
    }

    public static boolean postMessage(byte[] message) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.postMessage(message);
        }

        return success;
    }

    public static boolean postMessage(String message) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.postMessage(message);
        }

        return success;
    }

    public static boolean unregisterPlayer(String id) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.unregisterPlayer(id);
        }

        return success;
    }

    public static boolean getPlayers(String id) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.getPlayers(id);
        }

        return success;
    }

    public static boolean connectSession(String remotePlayerName) {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.connectSession(remotePlayerName);
        }

        return success;
    }

    public static boolean disconnectSession() {
        boolean success = false;

        MultiplayerSingleton multiplayerInstance = MultiplayerSingleton.getInstance();
        if (multiplayerInstance != null) {
            success = multiplayerInstance.disconnectSession();
        }

        return success;
    }
}
