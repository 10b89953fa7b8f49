/*
 * Blocks a worker thread while the bind completes: getAdvertisingIdInfo binds, waits up to ten
 * seconds for the binder that the connection callback drops into a one-slot queue, makes two
 * transactions through call(), and unbinds whether they succeed or throw. Info carries the two
 * answers back.
 */
package com.lorvirio.higngame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Play services advertising-id service: it binds to the service
 * and asks it over its binder interface. Where the Play Store or the service is missing it throws.
 */
public final class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Throws on the main thread, when the Play Store package is absent, when the bind is refused
     * or times out, or when a transaction fails.
     */
    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so blocking it in the poll below
        // would stop the binder from ever arriving.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Only a check: getPackageInfo throws NameNotFoundException where the Play Store is not
        // installed.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        // Capacity one: offer never blocks the callback, and a second connection's binder would be
        // dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Null after ten seconds without a connection.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service not connected");
            }
            // Transaction 1's reply string becomes the id; transaction 2's reply int becomes the
            // flag, with any nonzero value read as true.
            return new Info(call(binder, 1, false).readString(), call(binder, 2, true).readInt() != 0);
        } finally {
            // Releases the binding on every path, including timeouts and transaction errors.
            context.unbindService(connection);
        }
    }

    /**
     * Sends one transaction with the interface token, plus an int 1 when withFlag is set, and
     * hands back the reply positioned after its exception header.
     */
    private static Parcel call(IBinder binder, int code, boolean withFlag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE);
        if (withFlag) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        // Rethrows any exception the service wrote into the reply before the caller reads its
        // payload.
        reply.readException();
        data.recycle();
        return reply;
    }
}
