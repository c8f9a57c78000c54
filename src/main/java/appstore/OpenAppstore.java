/*
 * Client side of a Binder interface for querying an app store: its name, whether a package is
 * installed, and an Intent for the store. asInterface returns a same-process implementation when
 * the binder has one registered under "org.onepf.oms.IOpenAppstore". Otherwise it wraps the binder
 * in a proxy that sends numbered synchronous transactions. The proxy uses codes 1, 3 and 5, and
 * ParcelReader decodes the optional Intent result.
 */
package appstore;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface OpenAppstore extends IInterface {
    String getName() throws RemoteException;

    boolean isInstalled(String packageName) throws RemoteException;

    Intent getStoreIntent() throws RemoteException;


    /**
     * Read-only form of the nullable Parcelable encoding: the int marker 0 means null, and any
     * other value means the object's data follows.
     */
    public static abstract class ParcelReader {
        private static Object readNullableParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        static Object readParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
            return readNullableParcelable(parcel, creator);
        }
    }

    public static abstract class OpenAppstoreStub extends Binder implements OpenAppstore {
        /**
         * A null binder yields null. A binder with no same-process object of this type is wrapped
         * in a proxy.
         */
        public static OpenAppstore asInterface(IBinder serviceBider) {
            if (serviceBider == null) {
                return null;
            }
            IInterface iInterface = serviceBider.queryLocalInterface("org.onepf.oms.IOpenAppstore");
            if (iInterface == null || !(iInterface instanceof OpenAppstore)) {
                return new OpenAppstoreProxy(serviceBider);
            }
            return (OpenAppstore) iInterface;
        }

        private static class OpenAppstoreProxy implements OpenAppstore {
            /**
             * The only state is the remote binder. Each call obtains its own Parcels and recycles
             * them in finally.
             */
            private IBinder remote;

            OpenAppstoreProxy(IBinder serviceBider) {
                this.remote = serviceBider;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token is the whole request; getName sends no arguments.
                    data.writeInterfaceToken("org.onepf.oms.IOpenAppstore");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any remote exception before the string result is read.
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isInstalled(String packageEventId) throws RemoteException {
                // Starts true, so only an explicit 0 in the reply gives false. For example, a
                // reply int of 2 still counts as installed.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenAppstore");
                    data.writeString(packageEventId);
                    // Code 3, not 2. The codes must match the remote service's numbering exactly.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    if (_result == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Intent getStoreIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenAppstore");
                    // Code 5, with no arguments beyond the token.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    // Returns null when the reply carries the 0 marker instead of an Intent.
                    return (Intent) ParcelReader.readParcelable(reply, Intent.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
