/*
 * Callbacks the app implements to hear multiplayer events. MultiplayerSingleton relays each client
 * event to the same-named method here, on the client's background threads.
 */
package com.alriria.multiplayer;

import java.util.List;

public interface MultiplayerUpdateInterface {
    public void onMultiplayerRegistered();
    public void onMultiplayerPlayerList(String playerList);
    public void onMultiplayerSessionConnect();
    public void onMultiplayerSessionDisconnect();

    public void onMultiplayerConnect();
    public void onMultiplayerDisconnect();
    public void onMultiplayerMessagesReceived(List<byte[]> messages);
    public void onMultiplayerError();
}
