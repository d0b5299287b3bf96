package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;

/** Builds messages starting from a message type's default instance. */
public final class MessageBuilder {
    public final zzeh defaultInstance;

    public MessageBuilder(zzeh defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
