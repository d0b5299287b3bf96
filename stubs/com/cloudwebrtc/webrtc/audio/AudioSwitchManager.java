/*
 * Stand-in for flutter_webrtc's audio switch manager (no registry here serves it): only the
 * device choice that the app calls.
 */
package com.cloudwebrtc.webrtc.audio;

import java.util.List;

public class AudioSwitchManager {
    /** The preferred device when it is available, else the first available one, else null. */
    public static Object c(List devices, Object preferred) {
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        return preferred != null && devices.contains(preferred) ? preferred : devices.get(0);
    }
}
