package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/** Encodes any value as its text. */
public final class FallbackEncoder implements ValueEncoder<Object> {
    public final int kind;

    public FallbackEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, ValueEncoderContext context) throws IOException {
        context.add(String.valueOf(value));
    }
}
