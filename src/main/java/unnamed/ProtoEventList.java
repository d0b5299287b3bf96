package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeo;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class ProtoEventList extends zzeh implements zzfn {
    private static final ProtoEventList DEFAULT_INSTANCE;

    private zzeo entries;

    public ProtoEventList() {
        this.entries = zzeh.zzP();
    }

    static {
        DEFAULT_INSTANCE = new ProtoEventList();
        zzV(ProtoEventList.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object zzg(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0: {
                return (byte) 1;
            }

            case 2: {
                return zzS(DEFAULT_INSTANCE, "", new Object[]{"", EventMessage.class});
            }

            case 3: {
                return new ProtoEventList();
            }

            case 4: {
                return new MessageBuilder(DEFAULT_INSTANCE);
            }

            case 5: {
                return DEFAULT_INSTANCE;
            }

            default: {
                return null;
            }
        }
    }
}
