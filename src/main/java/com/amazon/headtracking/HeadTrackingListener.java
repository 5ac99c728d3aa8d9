/*
 * Callback interface: implementers receive each HeadTrackingEvent through one method.
 */
package com.amazon.headtracking;

public interface HeadTrackingListener {
  public void onHeadTrackingEvent(HeadTrackingEvent event);
}
