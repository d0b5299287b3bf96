/*
 * Stand-in for CameraX's device quirks (no registry here serves androidx.camera): the list of
 * quirks that a camera has.
 */
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.List;

public class Quirks {
    public final List<Object> quirks;

    public Quirks(List<?> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }
}
