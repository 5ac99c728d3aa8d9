/*
 * Callbacks that MultiplayerClient invokes from its background threads. The first four follow
 * one-shot requests; connect, disconnect and messages come from the polling loop, and error from
 * either.
 */
package com.alriria.multiplayer;

import java.util.List;

public interface MultiplayerClientInterface {
    public void onMultiplayerRegistered();
    public void onMultiplayerPlayerList(String playerList);
    public void onMultiplayerSessionConnect();
    public void onMultiplayerSessionDisconnect();

    public void onMultiplayerConnect();
    public void onMultiplayerDisconnect();
    public void onMultiplayerMessagesReceived(List<byte[]> messages);
    public void onMultiplayerError();
}
