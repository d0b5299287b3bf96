/*
 * Stand-in for LiveKit's audio switch manager (no registry here serves it): only the device
 * choice that the app calls, which it leaves to flutter_webrtc's manager.
 */
package io.livekit.plugin;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.util.List;

public class LKAudioSwitchManager {
    public static Object b(List devices, Object preferred) {
        return AudioSwitchManager.c(devices, preferred);
    }
}
