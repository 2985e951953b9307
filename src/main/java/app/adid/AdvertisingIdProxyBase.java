/*
 * Base for Binder client proxies: subclasses start a request with obtainRequest, append their
 * arguments, and pass it to transactAndReadReply, which sends it through the held IBinder and
 * returns the reply for them to read.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdProxyBase implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected AdvertisingIdProxyBase(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    // recycles the request; the caller recycles the returned reply
    protected final Parcel transactAndReadReply(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking two-way call, so the reply is filled by the time
            // transact returns.
            this.remote.transact(code, parcel, reply, 0);
            // Rethrows an exception the service wrote into the reply; the catch below then
            // recycles the reply before passing it on.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return reply;
    }
}
