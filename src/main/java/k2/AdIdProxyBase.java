/*
 * Shared base for binder proxies: it keeps the remote IBinder and the interface descriptor and
 * builds request parcels headed by the descriptor token. It then sends each request and hands back
 * the reply.
 */
package k2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdIdProxyBase implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected AdIdProxyBase(IBinder remote, String descriptorName) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        // The interface token must come first so the remote side can check the request is meant
        // for this interface.
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    /**
     * Always recycles the request, and returns the reply for the caller to read and recycle. On a
     * RuntimeException the reply is recycled before the exception is rethrown. readException
     * rethrows any exception the remote side wrote into the reply.
     */
    protected final Parcel transactRequest(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }

        return reply;
    }

}
