package ir.tapsell.sdk.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ir.tapsell.sdk.models.requestModels.userExtraInfo.AdInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the advertising id through its binder interface. Blocks until the
 * service answers, for at most 10 seconds, so it must not run on the main thread. Returns null when
 * the service can't be bound or gives no binder.
 */
class AdInfoProvider {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    static AdInfo fetchAdInfo(Context context) throws InterruptedException, RemoteException {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return null;
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) return null;
            String advertisingId = transact(binder, 1, false).readString();
            boolean limitAdTracking = transact(binder, 2, true).readInt() != 0;
            return new AdInfo(advertisingId, limitAdTracking);
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * Code 1 asks for the id; code 2, with the argument 1, asks whether ad tracking is limited.
     */
    private static Parcel transact(IBinder binder, int code, boolean withArgument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (withArgument) data.writeInt(1);
        binder.transact(code, data, reply, 0);
        data.recycle();
        reply.readException();
        return reply;
    }
}
