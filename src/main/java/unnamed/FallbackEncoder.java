/*
 * A Firebase value encoder that writes any object as String.valueOf of it, so null is written as
 * the text "null".
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/** Encodes any value as its text. */
public final class FallbackEncoder implements ValueEncoder<Object> {
    @Override
    public void encode(Object value, ValueEncoderContext context) throws IOException {
        context.add(String.valueOf(value));
    }
}
