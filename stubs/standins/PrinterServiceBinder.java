/*
 * Stand-in for the built-in printer services, which are other apps on the device: a binder that
 * checks the interface token of the print transaction, reads the byte array, keeps the bytes and
 * writes no exception into the reply. senraise() answers transaction 1, sunmi() transaction 24.
 */
package standins;

import android.os.Binder;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;

public final class PrinterServiceBinder extends Binder {
    public final String descriptor;
    public final int printCode;
    /** Every byte printed so far, in order. */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public PrinterServiceBinder(String descriptor, int printCode) {
        this.descriptor = descriptor;
        this.printCode = printCode;
    }

    public static PrinterServiceBinder senraise() {
        return new PrinterServiceBinder("recieptservice.com.recieptservice.PrinterInterface", 1);
    }

    public static PrinterServiceBinder sunmi() {
        return new PrinterServiceBinder("woyou.aidlservice.jiuiv5.IWoyouService", 24);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != printCode) {
            return false;
        }
        data.enforceInterface(descriptor);
        byte[] bytes = data.createByteArray();
        synchronized (received) {
            received.write(bytes, 0, bytes.length);
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
