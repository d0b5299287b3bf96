/*
 * Stand-in for ML Kit's internal repeated-field list (no registry here serves it).
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.ArrayList;

public class zzeo extends ArrayList<Object> {
}
