package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

/** How a field's number is encoded on the wire. */
public enum TagEncoding {
    DEFAULT(Protobuf.IntEncoding.DEFAULT);

    public final Protobuf.IntEncoding intEncoding;

    TagEncoding(Protobuf.IntEncoding intEncoding) {
        this.intEncoding = intEncoding;
    }
}
