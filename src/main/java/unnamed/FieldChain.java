package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

/** Builds the field descriptors of a message one after another, numbering them. */
public final class FieldChain {
    /** Finishes builder as field tag and starts the builder of the field named nextName. */
    public static FieldDescriptor.Builder next(int tag, TagEncoding encoding, FieldDescriptor.Builder builder, String nextName) {
        finish(tag, encoding, builder);
        return FieldDescriptor.builder(nextName);
    }

    /** Finishes builder as field tag. */
    public static FieldDescriptor finish(int tag, TagEncoding encoding, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(tag).intEncoding(encoding.intEncoding).build()).build();
    }
}
