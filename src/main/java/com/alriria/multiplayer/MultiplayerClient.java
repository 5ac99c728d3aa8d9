/*
 * HTTP client that registers a player with a server and then exchanges batched binary messages by
 * polling. registerPlayer, unregisterPlayer, getPlayers, connectSession and disconnectSession each
 * start a one-shot thread for a single getHttpData request. openConnection starts a long-lived
 * thread that repeatedly calls postHttpData with queued messages and hands back whatever the
 * server returns. The two paths share clientId: a successful registration sets it, and the polling
 * loop and session requests do nothing until it exists. Callers queue messages with postMessage
 * from any thread, and every result or failure is reported through the MultiplayerClientInterface
 * on those background threads.
 */
package com.alriria.multiplayer;

import android.net.Uri;
import android.util.Log;

import com.alriria.util.HTTPUtil;
import com.alriria.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MultiplayerClient {
    private static final String LOG_TAG = "MultiplayerClient";

    private static final int READ_TIMEOUT = 2000;
    private static final int CONNECT_TIMEOUT = 1000;

    /**
     * Upper bound passed to HTTPUtil for every response body, in both the one-shot requests and
     * the polling posts.
     */
    private static final int MAX_RESPONSE_SIZE = 1048576;

    /**
     * Measured against Util.getCurrentTimestamp: when nothing is queued, the loop posts only once
     * more than this has passed since the last successful response.
     */
    private static final int MIN_MESSAGE_POST_INTERVAL = 300;

    /**
     * Limit on consecutive failed posts. Any successful response resets the count to zero, and
     * reaching the limit ends the polling loop.
     */
    private static final int MAX_POST_ATTEMPTS = 10;

    /**
     * Volatile because the polling thread reads it while another thread sets it. Nothing here
     * clears it, so a later openConnection on the same client starts a loop that exits at once.
     */
    private volatile boolean closeConnection = false;

    /**
     * Server-assigned id from registration. While it is null, the polling loop and the session
     * requests stay idle.
     */
    private String clientId;

    private MultiplayerClientInterface clientInterface;
    private String serverUrl;

    private List<byte[]> messageQueue;

    /**
     * Set when messages are queued, so the loop posts on its next pass without waiting out the
     * interval; cleared when the queue is drained.
     */
    private boolean sendMessage = false;

    private int postErrorCount = 0;

    /**
     * Only non-null post responses update this, so after a failure the interval check stays true
     * and the loop retries on every pass.
     */
    private long lastMessageReceivedTimestamp = 0;

    /**
     * Makes onMultiplayerConnect fire once per openConnection, on the first successful response.
     */
    private boolean connectionComplete = false;

    public MultiplayerClient(String serverUrl, MultiplayerClientInterface clientInterface) {
        messageQueue = new ArrayList<byte[]>();
        this.serverUrl = serverUrl;
        this.clientInterface = clientInterface;
    }

    synchronized public void postMessage(byte[] message) {
        Log.i(LOG_TAG, "postMessage: " + Util.toFormatedHexString(message));
        messageQueue.add(message);
        sendMessage = true;
    }

    public void postMessage(String message) {
        // getBytes encodes with the platform default charset.
        postMessage(message.getBytes());
    }

    /**
     * The messages are put back at the front of the queue in their own order, so for a list
     * [a, b] the queue becomes [a, b, ...].
     */
    synchronized public void repostMessages(List<byte[]> messages) {
        // index moves forward so each message lands after the one reposted before it. Setting
        // sendMessage afterwards makes the next pass retry at once.
        int index = 0;
        for (byte[] message : messages) {
            Log.i(LOG_TAG, "repostMessage: " + Util.toFormatedHexString(message));
            messageQueue.add(index++, message);
        }
        sendMessage = true;
    }

    /**
     * Copies and empties the queue in one locked step, so messages posted while the network call
     * runs go into the emptied queue for the next batch. Returns null, not an empty list, when
     * nothing is queued.
     */
    synchronized public List<byte[]> getMessagesToSend() {
        List<byte[]> messages = null;

        int messageQueueCount = messageQueue.size();
        if (messageQueueCount > 0) {
            messages = new ArrayList<byte[]>();
            for (byte[] messageData : messageQueue) {
                messages.add(messageData);
            }
            messageQueue.clear();
        }
        sendMessage = false;
        return messages;
    }

    /**
     * Only starts the polling thread. True means the thread started, not that the server answered;
     * an answer is signalled by onMultiplayerConnect.
     */
    public boolean openConnection() {
        boolean success = false;

        // Reset so that each new open announces its first successful response again.
        connectionComplete = false;

        try {
            Thread postMessageThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (!closeConnection) {
                            // Example: ten null responses in a row raise the count from 0 to 10,
                            // and the next pass breaks out, ending in onMultiplayerDisconnect.
                            if (postErrorCount >= MAX_POST_ATTEMPTS) {
                                break;
                            }

                            if (clientId != null) {
                                long currentTime = Util.getCurrentTimestamp();

                                long timeSinceLastMessage = currentTime - lastMessageReceivedTimestamp;

                                // Even with nothing queued, this posts once the interval has
                                // passed; messagesToSend is then null. That empty poll is how the
                                // server gets a chance to return waiting messages.
                                if ((sendMessage) || (timeSinceLastMessage > MIN_MESSAGE_POST_INTERVAL)) {
                                    List<byte[]> messagesToSend = getMessagesToSend();
                                    byte[] postData = Util.combineData(messagesToSend);

                                    Log.i(LOG_TAG, "Post Multiplayer Message: " + Util.toFormatedHexString(postData));
                                    // Posts to the mm path under clientId. A null response counts
                                    // as a failed attempt.
                                    byte[] response = HTTPUtil.postHttpData(serverUrl, "mm/" + clientId, postData, MAX_RESPONSE_SIZE, CONNECT_TIMEOUT, READ_TIMEOUT);
                                    if (response != null) {
                                        if (!connectionComplete) {
                                            connectionComplete = true;

                                            if (clientInterface != null) {
                                                clientInterface.onMultiplayerConnect();
                                            }
                                        }

                                        postErrorCount = 0;

                                        lastMessageReceivedTimestamp = Util.getCurrentTimestamp();

                                        Log.i(LOG_TAG, "Multiplayer Message Response: " + Util.toFormatedHexString(response));

                                        // An empty body is a successful poll with nothing to
                                        // deliver. The callback runs only when splitData yields at
                                        // least one message.
                                        if (response.length > 0) {
                                            if (clientInterface != null) {
                                                List<byte[]> messages = Util.splitData(response);

                                                if (messages.size() > 0) {
                                                    clientInterface.onMultiplayerMessagesReceived(messages);
                                                }
                                            }
                                            else {
                                                Log.i(LOG_TAG, "Received Multiplayer Response, clientInterface is null");
                                            }
                                        }
                                    } else {
                                        // A non-empty batch goes back to the front of the queue so
                                        // it is sent again, in its original order, on the next
                                        // pass.
                                        if (postData.length > 0) {
                                            repostMessages(messagesToSend);
                                        }

                                        // Each failed post also triggers onMultiplayerError, so
                                        // the interface sees one error per failed attempt.
                                        ++postErrorCount;

                                        Log.i(LOG_TAG, "Null Multiplayer Response");

                                        handleFailedRequest();
                                    }
                                }
                            }

                            try {
                                // Paces the loop at 50 ms per pass. An interrupt only cuts this
                                // pause short and does not stop the thread.
                                Thread.sleep(50);
                            } catch (InterruptedException ie) {
                            }
                        }
                    } catch (OutOfMemoryError om) {
                        // An exception or out-of-memory error anywhere in the loop ends polling
                        // after one error callback.
                        Log.e(LOG_TAG, "Out of Memory Posting Message", om);
                        handleFailedRequest();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Exception Posting Message", e);
                        handleFailedRequest();
                    }

                    // Reached on every exit, whether by closeConnection, too many failures or an
                    // exception, so onMultiplayerDisconnect fires once per started thread when an
                    // interface is set.
                    if (clientInterface != null) {
                        connectionComplete = false;
                        clientInterface.onMultiplayerDisconnect();
                    }
                }
            });

            postMessageThread.start();

            success = true;
        } catch (OutOfMemoryError om) {
            Log.e(LOG_TAG, "Out of Memory Posting Message", om);
            handleFailedRequest();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception Posting Message", e);
            handleFailedRequest();
        }

        return success;
    }

    /**
     * Runs the request on its own thread and returns at once.
     */
    public void registerPlayer(String playerName, String playerId) {
        Log.i(LOG_TAG, "Register: " + playerName + ":" + playerId);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(LOG_TAG, "Register Player: " + playerName + ":" + playerId);

                    // The name is encoded as one path segment.
                    byte[] response = HTTPUtil.getHttpData("http://" + serverUrl + "/register/" + Uri.encode(playerName) + "/" + playerId, MAX_RESPONSE_SIZE);
                    if (response != null) {
                        // The body becomes clientId through the default charset, which unlocks
                        // polling and session requests.
                        clientId = new String(response);

                        Log.i(LOG_TAG, "Client Id Received: " + new String(response));

                        if (clientInterface != null) {
                            clientInterface.onMultiplayerRegistered();
                        }
                    } else {
                        Log.i(LOG_TAG, "Null Register Response");
                        // A thrown exception, unlike a null response, is only logged and sends no
                        // error callback.
                        handleFailedRequest();
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception Registering Player: " + playerName + ":" + playerId, e);
                }
            }
        });

        thread.start();
    }

    public void unregisterPlayer(String playerId) {
        Log.i(LOG_TAG, "Unregister: " + playerId);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(LOG_TAG, "Unregister: " + playerId);
                    // The result is only logged; no callback fires for unregistering.
                    byte[] response = HTTPUtil.getHttpData("http://" + serverUrl + "/unregister/" + playerId, MAX_RESPONSE_SIZE);
                    if (response != null) {
                        Log.i(LOG_TAG, "Unregister Response Recevied");
                    } else {
                        Log.i(LOG_TAG, "Null Register Response");
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception Unregistering Player: " + playerId, e);
                }
            }
        });

        thread.start();
    }

    public void getPlayers(String playerId) {
        Log.i(LOG_TAG, "Get Players: " + playerId);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(LOG_TAG, "Get Players: " + playerId);

                    byte[] response = HTTPUtil.getHttpData("http://" + serverUrl + "/players/" + playerId, MAX_RESPONSE_SIZE);
                    if (response != null) {
                        // The body is passed to onMultiplayerPlayerList as a whole string, without
                        // parsing.
                        String playerList = new String(response);
                        Log.i(LOG_TAG, "Player List Received: " + playerList);

                        if (clientInterface != null) {
                            clientInterface.onMultiplayerPlayerList(playerList);
                        }
                    } else {
                        Log.i(LOG_TAG, "Null Get Players Response");
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception Getting Player List: " + playerId, e);
                }
            }
        });

        thread.start();
    }

    public void connectSession(String remotePlayerName) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Skipped silently until registration has set clientId. The remote name is
                    // encoded as one path segment.
                    if (clientId != null) {
                        Log.i(LOG_TAG, "Connect Session: " + remotePlayerName);

                        byte[] response = HTTPUtil.getHttpData("http://" + serverUrl + "/connect/" + clientId + "/" + Uri.encode(remotePlayerName), MAX_RESPONSE_SIZE);
                        if (response != null) {
                            Log.i(LOG_TAG, "Connect Session Response: " + new String(response));

                            if (clientInterface != null) {
                                clientInterface.onMultiplayerSessionConnect();
                            }
                        } else {
                            Log.i(LOG_TAG, "Null Connect Response");
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception Connection to Player: " + remotePlayerName, e);
                }
            }
        });

        thread.start();
    }

    public void disconnectSession() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Skipped silently until registration has set clientId.
                    if (clientId != null) {
                        Log.i(LOG_TAG, "Disconnect Session");

                        byte[] response = HTTPUtil.getHttpData("http://" + serverUrl + "/disconnect/" + clientId, MAX_RESPONSE_SIZE);
                        if (response != null) {
                            Log.i(LOG_TAG, "Disconnect Response: " + new String(response));

                            if (clientInterface != null) {
                                clientInterface.onMultiplayerSessionDisconnect();
                            }
                        } else {
                            Log.i(LOG_TAG, "Null Disconnect Response");
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception Disconnecting Session:", e);
                }
            }
        });

        thread.start();
    }

    /**
     * Shared failure path that only forwards to onMultiplayerError. Stopping is left to the error
     * count or to the caller.
     */
    private void handleFailedRequest() {
        Log.i(LOG_TAG, "Handle Failed Request");

        if (clientInterface != null) {
            clientInterface.onMultiplayerError();
        }
    }

    /**
     * Only sets the flag. The polling thread finishes any post in progress and exits at its next
     * check, so callbacks can still arrive shortly after this returns.
     */
    public void closeConnection() {
        Log.i(LOG_TAG, "Close Connection");
        closeConnection = true;
    }
}
