// Stand-in for the device's head tracker (not in this code). It keeps the registered listeners;
// no camera runs behind it, so no event reaches them.
package com.amazon.headtracking;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

public class HeadTrackingManager {
	private final CopyOnWriteArrayList<HeadTrackingListener> listeners = new CopyOnWriteArrayList<HeadTrackingListener>();

	private HeadTrackingManager() {
	}

	public static HeadTrackingManager createInstance(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("No activity for head tracking");
		}
		return new HeadTrackingManager();
	}

	public void registerListener(HeadTrackingListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unregisterListener(HeadTrackingListener listener) {
		listeners.remove(listener);
	}
}
