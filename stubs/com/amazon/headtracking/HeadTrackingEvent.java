// Stand-in for the device's head tracker (not in this code): one sample of the face position,
// in millimetres from the device.
package com.amazon.headtracking;

public class HeadTrackingEvent {
	public float x_mm;
	public float y_mm;
	public float z_mm;
}
