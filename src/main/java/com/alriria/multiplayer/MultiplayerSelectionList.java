/*
 * Declares an empty class with no fields or methods.
 */
package com.alriria.multiplayer;

public class MultiplayerSelectionList {
}
