/*
 * Process-wide holder of the active MultiplayerClient. It is that client's callback target and
 * relays each callback to the one MultiplayerUpdateInterface set by the app. initialize creates
 * the instance once and records each context passed in; close drops a context and clears the
 * initialized flag when none remain. connect replaces any existing client and starts registration,
 * and the registration callback is what opens the polling connection, so the update interface must
 * be set by then. Each request method returns false only when no client exists, and otherwise
 * returns true as soon as the work is handed to the client's threads.
 */
package com.alriria.multiplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiplayerSingleton implements MultiplayerClientInterface {
    private static final String LOG_TAG = "MultiplayerSingleton";

    /**
     * Set once by initialize and never cleared here, so getInstance keeps returning it after
     * close.
     */
    private static MultiplayerSingleton multiplayerInstance = null;
    private Context appContext;
    private boolean initialized = false;

    private MultiplayerClient multiplayerClient;

    private Map<String, Long> lastKnownBalanceMap = new HashMap<String, Long>();
    private long lastUpdateTimestamp = 0;

    private MultiplayerUpdateInterface updateInterface;

    /**
     * Contexts that have called initialize and not yet called close; initialized stays true while
     * any remain.
     */
    private List<Context> contextList = new ArrayList<Context>();

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the first
     * initialize must run on a thread that has one.
     */
    private Handler handler = new Handler();

    public MultiplayerSingleton(Context context) {
        // Keeps only the application context, so the instance does not hold the context object
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    public static MultiplayerSingleton getInstance() {
        if (multiplayerInstance == null) {
            Log.e(LOG_TAG, "Singleton not initialized");
        }

        return multiplayerInstance;
    }

    public static boolean initialize(Context context) {
        boolean success = false;

        // Later calls reuse the existing instance and only record the new context in contextList.
        if (multiplayerInstance == null) {
            multiplayerInstance = new MultiplayerSingleton(context);
        }

        success = multiplayerInstance.init(context);

        return success;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private boolean init(Context context) {
        // indexOf compares with equals, so passing the same context twice records it once, and a
        // single close removes it.
        if (contextList.indexOf(context) < 0) {
            contextList.add(context);
        }

        Log.i(LOG_TAG, "Init");

        boolean success = true;

        initialized = true;

        return success;
    }

    public void setUpdateInterface(MultiplayerUpdateInterface updateInterface) {
        this.updateInterface = updateInterface;
    }

    public void close(Context context) {
        Log.i(LOG_TAG, "Close");
        contextList.remove(context);
        // Example: after two contexts initialize and one closes, initialized stays true; closing
        // the second sets it to false.
        if (contextList.isEmpty()) {
            initialized = false;
        }
    }

    @Override
    public void onMultiplayerRegistered() {
        Log.i(LOG_TAG, "onMultiplayerRegistered");

        // The polling connection is opened only here and only when an update interface exists.
        // Without one, registration completes but no messages flow.
        if (updateInterface != null) {
            updateInterface.onMultiplayerRegistered();

            // Read once into a local, so the null check and the call use the same client even if
            // disconnect clears the field in between.
            MultiplayerClient client = multiplayerClient;
            if (client != null) {
                client.openConnection();
            }
        }
    }

    @Override
    public void onMultiplayerPlayerList(String playerList) {
        Log.i(LOG_TAG, "onMultiplayerPlayerList");

        if (updateInterface != null) {
            updateInterface.onMultiplayerPlayerList(playerList);
        }
    }

    @Override
    public void onMultiplayerSessionConnect() {
        Log.i(LOG_TAG, "onMultiplayerSessionConnect");

        if (updateInterface != null) {
            updateInterface.onMultiplayerSessionConnect();
        }
    }

    @Override
    public void onMultiplayerSessionDisconnect() {
        Log.i(LOG_TAG, "onMultiplayerSessionDisconnect");

        if (updateInterface != null) {
            updateInterface.onMultiplayerSessionDisconnect();
        }
    }

    @Override
    public void onMultiplayerConnect() {
        Log.i(LOG_TAG, "onMultiplayerConnect");

        if (updateInterface != null) {
            updateInterface.onMultiplayerConnect();
        }
    }

    @Override
    public void onMultiplayerDisconnect() {
        Log.i(LOG_TAG, "onMultiplayerDisconnect");

        if (updateInterface != null) {
            updateInterface.onMultiplayerDisconnect();
        }
    }

    @Override
    public void onMultiplayerMessagesReceived(List<byte[]> messages) {
        Log.i(LOG_TAG, "onMultiplayerMessagesReceived");

        if (updateInterface != null) {
            updateInterface.onMultiplayerMessagesReceived(messages);
        }
    }

    @Override
    public void onMultiplayerError() {
        Log.i(LOG_TAG, "onMultiplayerError");

        if (updateInterface != null) {
            updateInterface.onMultiplayerError();
        }
    }

    public boolean connect(String serverURL, String playerName, String playerId) {
        boolean success = false;

        // Closing the old client first stops its polling loop before the replacement starts.
        if (multiplayerClient != null) {
            disconnect();
        }

        multiplayerClient = new MultiplayerClient(serverURL, this);

        // Always true here, since the client was just created; registration itself finishes later
        // on a background thread.
        success = registerPlayer(playerName, playerId);

        return success;
    }

    public void disconnect() {
        // Stops polling and drops the reference. Requests already running on the old client's
        // threads still complete and may call back.
        if (multiplayerClient != null) {
            multiplayerClient.closeConnection();
            multiplayerClient = null;
        }
    }

    public boolean postMessage(byte[] message) {
        Log.i(LOG_TAG, "postMessage");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.postMessage(message);
            success = true;
        }

        return success;
    }

    public boolean postMessage(String message) {
        Log.i(LOG_TAG, "postMessage");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.postMessage(message);
            success = true;
        }

        return success;
    }

    private boolean registerPlayer(String playerName, String playerId) {
        Log.i(LOG_TAG, "registerPlayer");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.registerPlayer(playerName, playerId);
            success = true;
        }

        return success;
    }

    public boolean unregisterPlayer(String playerId) {
        Log.i(LOG_TAG, "unregisterPlayer");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.unregisterPlayer(playerId);
            success = true;
        }

        return success;
    }

    public boolean getPlayers(String playerId) {
        Log.i(LOG_TAG, "getPlayers");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.getPlayers(playerId);
            success = true;
        }

        return success;
    }

    public boolean connectSession(String remotePlayerName) {
        Log.i(LOG_TAG, "connectSession");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.connectSession(remotePlayerName);
            success = true;
        }

        return success;
    }

    public boolean disconnectSession() {
        Log.i(LOG_TAG, "disconnectSession");

        boolean success = false;

        if (multiplayerClient != null) {
            multiplayerClient.disconnectSession();
            success = true;
        }

        return success;
    }
}
