/*
 * Mirrors the binding onto the activity: connecting stores the binder and sets serviceBound, and a
 * disconnect clears both. Code that reads printerBinder must allow for it becoming null at any
 * time.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ixverix.britain_acad_login_portal.MainActivity;

/** The long-lived binding to the Senraise print service that onCreate and listPrinters make. */
public final class PrinterServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public PrinterServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.printerBinder = service;
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binding itself stays; after a disconnect the system may reconnect and call
        // onServiceConnected again.
        activity.printerBinder = null;
        activity.serviceBound = false;
    }
}
