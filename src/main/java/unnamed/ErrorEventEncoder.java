/*
 * Provides one shared ObjectEncoder instance for error events, whose static block builds the chain
 * of field descriptors.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorEventEncoder implements ObjectEncoder {
    public static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

    static {
        // The descriptors are chained in order, with each FieldChain call taking the previous
        // builder and the next number from 1 to 4: errorCode, isColdCall, imageInfo, options.
        // finish then closes the chain after options.
        FieldDescriptor.Builder errorCode = FieldDescriptor.builder("errorCode");
        FieldDescriptor.Builder isColdCall = FieldChain.next(1, TagEncoding.DEFAULT, errorCode, "isColdCall");
        FieldDescriptor.Builder imageInfo = FieldChain.next(2, TagEncoding.DEFAULT, isColdCall, "imageInfo");
        FieldDescriptor.Builder options = FieldChain.next(3, TagEncoding.DEFAULT, imageInfo, "options");
        FieldChain.finish(4, TagEncoding.DEFAULT, options);
    }

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object target) {
        if (obj == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
