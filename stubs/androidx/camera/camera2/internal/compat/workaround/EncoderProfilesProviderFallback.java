/*
 * Stand-in for CameraX's encoder-profiles fallback (no registry here serves androidx.camera): the
 * provider made for one camera and its quirks.
 */
package androidx.camera.camera2.internal.compat.workaround;

import androidx.camera.core.impl.Quirks;

public class EncoderProfilesProviderFallback {
    public final String cameraId;
    public final Quirks quirks;

    public EncoderProfilesProviderFallback(String cameraId, Quirks quirks) {
        this.cameraId = cameraId;
        this.quirks = quirks;
    }

    public static EncoderProfilesProviderFallback a(String cameraId, Quirks quirks) {
        return new EncoderProfilesProviderFallback(cameraId, quirks);
    }
}
