/*
 * Stand-in for ML Kit's internal message interface (no registry here serves it).
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface zzfn {
}
