package unnamed;

import java.util.HashMap;

/** A pair of encoder maps keyed by class: object encoders and value encoders. */
public final class EncoderMaps {
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;

    public EncoderMaps(HashMap objectEncoders, HashMap valueEncoders) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
    }
}
