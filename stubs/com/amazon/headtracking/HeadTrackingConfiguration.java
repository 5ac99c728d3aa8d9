// Stand-in for the device's head tracker (not in this code): its settings, of which the app
// sets none.
package com.amazon.headtracking;

public class HeadTrackingConfiguration {
}
