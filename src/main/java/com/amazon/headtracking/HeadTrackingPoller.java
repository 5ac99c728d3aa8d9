/*
 * Abstract sampler that fills HeadTrackingEvent objects; its constructor always throws a
 * RuntimeException.
 */
package com.amazon.headtracking;

public abstract class HeadTrackingPoller {
  HeadTrackingPoller() { throw new RuntimeException("Stub!"); }

  public abstract boolean sample(HeadTrackingEvent event);
  public abstract void updateConfiguration(HeadTrackingConfiguration config);
}
