/*
 * Base for Binder client proxies. A subclass gets a parcel headed by the interface token from
 * createRequestParcel, writes its arguments, then hands it to transact or transactOneway; both
 * recycle the parcel, so it must not be reused.
 */
package feature.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxy implements IInterface {
   private final IBinder binder;
   private final String descriptor;

   protected ServiceProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   protected final Parcel createRequestParcel() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.descriptor);
      return data;
   }

   protected final void transact(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.binder.transact(code, data, reply, 0);
         // Rethrows an exception the remote side wrote into the reply.
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }

   }

   // One-way call; the transaction code sent is always 1.
   protected final void transactOneway(int code, Parcel data) {
      try {
         try {
            // Flag 1 marks the call one-way, so there is no reply parcel and no remote exception
            // to read.
            this.binder.transact(1, data, null, 1);
         } finally {
            data.recycle();
         }
      } catch (RemoteException e) {
         throw sneakyThrow(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
