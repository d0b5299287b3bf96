/*
 * Collects Firebase encoders keyed by class, keeping object encoders and value encoders in two
 * separate maps. Registering one kind for a class removes any encoder of the other kind for that
 * class. Each class therefore maps to at most one encoder, and the last registration wins. An
 * instance starts empty or as a copy of an EncoderMaps pair.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;

import java.util.HashMap;

public final class EncoderRegistry implements EncoderConfig {

    public static final FallbackEncoder defaultValueEncoder = new FallbackEncoder();
    public final int kind;
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;

    public EncoderRegistry(int kind) {
        this.kind = kind;
        // Every kind gets the same two empty maps; kind is read only by the register methods,
        // whose switches take the same path for every value.
        switch (kind) {
            case 1:
                this.objectEncoders = new HashMap();
                this.valueEncoders = new HashMap();
                return;
            case 2:
                this.objectEncoders = new HashMap();
                this.valueEncoders = new HashMap();
                return;
            default:
                this.objectEncoders = new HashMap();
                this.valueEncoders = new HashMap();
                return;
        }
    }

    @Override // com.google.firebase.encoders.config.EncoderConfig
    public final EncoderConfig registerEncoder(Class cls, ObjectEncoder objectEncoder) {
        HashMap encoders = this.objectEncoders;
        switch (this.kind) {
            default:
                // Registration returns this, so calls can be chained.
                encoders.put(cls, objectEncoder);
                this.valueEncoders.remove(cls);
                return this;
        }
    }

    @Override // com.google.firebase.encoders.config.EncoderConfig
    public final EncoderConfig registerEncoder(Class cls, ValueEncoder valueEncoder) {
        HashMap encoders = this.valueEncoders;
        switch (this.kind) {
            default:
                encoders.put(cls, valueEncoder);
                this.objectEncoders.remove(cls);
                return this;
        }
    }

    public EncoderRegistry(EncoderMaps maps) {
        this.kind = 1;
        // The maps are copied, so later registrations here leave the maps held by the EncoderMaps
        // argument unchanged.
        this.objectEncoders = new HashMap(maps.objectEncoders);
        this.valueEncoders = new HashMap(maps.valueEncoders);
    }
}
