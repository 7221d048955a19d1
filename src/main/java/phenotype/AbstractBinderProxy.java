/*
 * Base for binder-backed interface proxies that stores the IBinder and a descriptor string and
 * returns the binder from asBinder.
 */
package phenotype;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AbstractBinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AbstractBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
