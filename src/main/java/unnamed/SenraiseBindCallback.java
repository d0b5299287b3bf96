/*
 * Pairs with a CountDownLatch: the print thread binds, waits on the latch, then reads the binder
 * from the holder. The binder is also written to the activity's printerBinder, the field the
 * long-lived connection sets. A disconnect does nothing here, so both keep the last binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ixverix.britain_acad_login_portal.MainActivity;

import java.util.concurrent.CountDownLatch;

/** The on-demand binding of a Senraise print: hands the binder to the waiting print thread. */
public final class SenraiseBindCallback implements ServiceConnection {
    public final ResultHolder holder;
    public final MainActivity activity;
    public final CountDownLatch latch;

    public SenraiseBindCallback(ResultHolder holder, MainActivity activity, CountDownLatch latch) {
        this.holder = holder;
        this.activity = activity;
        this.latch = latch;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The holder is written before countDown, so the waiting thread sees the binder once await
        // returns.
        holder.value = service;
        activity.printerBinder = service;
        latch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
