/*
 * Binder interface to an advertising ID service: read the ID or set an opt-out flag.
 */
package k2;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdInterface extends IInterface {
    boolean setOptOut(boolean optOut) throws RemoteException;

    String getId() throws RemoteException;
}
