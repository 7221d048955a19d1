/*
 * Client-side proxy that turns each call into a binder transaction on the base class's remote
 * binder. getId sends code 1 with a bare request and reads a string back. setOptOut sends code 2
 * with a boolean and reads a boolean reply. Each method recycles the reply only after reading it.
 */
package k2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdProxy extends AdIdProxyBase implements AdIdInterface {
    AdIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public final boolean setOptOut(boolean optOut) throws RemoteException {
        Parcel request = this.obtainRequest();
        ParcelCodec.writeBoolean(request, true);
        Parcel reply = this.transactRequest(2, request);
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    public final String getId() throws RemoteException {
        Parcel reply = this.transactRequest(1, this.obtainRequest());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

}
