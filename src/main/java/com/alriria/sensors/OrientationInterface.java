/*
 * Callback contract delivering orientation, pitch and roll together in one call.
 */
package com.alriria.sensors;

public interface OrientationInterface {

	void onOrientationChange(float orientation, float pitch, float roll);
	
}
