package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/** The binding of one Sunmi print: hands the binder to the waiting print thread. */
public final class SunmiBindCallback implements ServiceConnection {
    public final ResultHolder holder;
    public final CountDownLatch latch;

    public SunmiBindCallback(ResultHolder holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        holder.value = service;
        latch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
