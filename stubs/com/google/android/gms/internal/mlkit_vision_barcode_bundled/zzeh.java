/*
 * Stand-in for ML Kit's internal message base class (no registry here serves it): keeps each
 * message type's default instance, makes empty repeated fields and message-info records.
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class zzeh {
    private static final Map<Class<?>, zzeh> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    /** An empty repeated field. */
    protected static zzeo zzP() {
        return new zzeo();
    }

    /** Registers the default instance of a message type. */
    protected static void zzV(Class<?> type, zzeh defaultInstance) {
        DEFAULT_INSTANCES.put(type, defaultInstance);
    }

    /** A message-info record: the default instance, its schema text and the field objects. */
    protected static Object zzS(zzeh defaultInstance, String info, Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    /** Answers the message's method calls, chosen by number. */
    protected abstract Object zzg(int method, Object arg0, Object arg1);

    public static final class MessageInfo {
        public final zzeh defaultInstance;
        public final String info;
        public final Object[] objects;

        MessageInfo(zzeh defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }
}
