/*
 * Implements AdvertisingIdService by sending one Binder transaction per call through
 * AdvertisingIdProxyBase, each with its own transaction code, and reading a single value back from
 * the reply.
 */
package app.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AdvertisingIdProxyBase implements AdvertisingIdService {
    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Code 1 carries nothing beyond the interface token; the reply is recycled only after its
        // string has been read.
        Parcel reply = transactAndReadReply(1, obtainRequest());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactAndReadReply(6, obtainRequest());
        boolean enabled = ParcelUtil.readBoolean(reply);
        reply.recycle();
        return enabled;
    }

    @Override
    public final boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
        // The boolean is written after the interface token that obtainRequest already added, then
        // the request goes out as code 2.
        Parcel request = obtainRequest();
        ParcelUtil.writeBoolean(request, enabled);
        Parcel reply = transactAndReadReply(2, request);
        boolean result = ParcelUtil.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
