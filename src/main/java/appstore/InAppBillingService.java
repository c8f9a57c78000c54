/*
 * Client side of a Binder interface for in-app billing. asInterface hands back either a
 * same-process implementation directly or a private proxy that turns each call into a Parcel
 * transaction to a remote service under the descriptor "org.onepf.oms.IOpenInAppBillingService".
 * Each proxy call writes the interface token and then its arguments in a fixed order. It sends a
 * numbered synchronous transaction, rethrows any remote exception and then reads the result.
 * ParcelHelper encodes optional Parcelables with a leading int flag so that a null Bundle can
 * cross the boundary. The codes, the descriptor and the argument order must match the service side
 * exactly.
 */
package appstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {
    /**
     * In the proxy these five methods use transaction codes 1 to 5 in declaration order. Changing
     * a code or reordering arguments breaks the link with the remote service.
     */
    int isBillingSupported(int billingVersion, String packageEventId, String type) throws RemoteException;

    Bundle getSkuDetails(int billingVersion, String packageEventId, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int billingVersion, String packageEventId, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int billingVersion, String packageEventId, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int billingVersion, String packageEventId, String purchaseToken) throws RemoteException;


    /**
     * Nullable Parcelable encoding: an int marker comes first, 0 for null, and any nonzero marker
     * means the object's data follows.
     */
    public static abstract class ParcelHelper {
        private static Object readNullableParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
            // The marker must be read before the object. A reply holding just 0 yields null, so
            // Bundle results from the proxy can be null.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        static Object readParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
            return readNullableParcelable(parcel, creator);
        }

        /**
         * Mirror of the reader: a null value becomes the single int 0, and a non-null value
         * becomes 1 followed by its own serialized data.
         */
        private static void writeNullableParcelable(Parcel parcel, Parcelable value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            writeNullableParcelable(parcel, value, flags);
        }
    }

    /**
     * Abstract Binder base for implementations. Its static asInterface is how clients turn an
     * IBinder into this interface.
     */
    public static abstract class InAppBillingStub extends Binder implements InAppBillingService {
        /**
         * A null binder gives null rather than a proxy.
         */
        public static InAppBillingService asInterface(IBinder serviceBider) {
            if (serviceBider == null) {
                return null;
            }
            // The query returns non-null only when the binder is a same-process object registered
            // under this descriptor. That lets calls skip parceling.
            IInterface iInterface = serviceBider.queryLocalInterface("org.onepf.oms.IOpenInAppBillingService");
            // Any remote binder, or a local one of another type, gets wrapped in a proxy that
            // marshals every call.
            if (iInterface == null || !(iInterface instanceof InAppBillingService)) {
                return new InAppBillingProxy(serviceBider);
            }
            return (InAppBillingService) iInterface;
        }

        /**
         * Holds only the remote binder. Every method builds a fresh data/reply Parcel pair and
         * recycles both in finally, even when transact or readException throws.
         */
        private static class InAppBillingProxy implements InAppBillingService {
            private IBinder remote;

            InAppBillingProxy(IBinder serviceBider) {
                this.remote = serviceBider;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageEventId, String type) throws RemoteException {
                // Parcels come from the platform pool via obtain, so each must be recycled exactly
                // once and not used afterwards.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving side check that the call targets this
                    // descriptor before it reads the arguments.
                    data.writeInterfaceToken("org.onepf.oms.IOpenInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageEventId);
                    data.writeString(type);
                    // Flag 0 makes this a blocking two-way call, so the reply is filled when
                    // transact returns.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    // The int result is read only after the exception header has been consumed.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageEventId, String type, Bundle productIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageEventId);
                    data.writeString(type);
                    // A null productIds is sent as the single int 0, so the remote side must
                    // accept a missing Bundle.
                    ParcelHelper.writeParcelable(data, productIds, 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Returns null when the reply carries the 0 marker.
                    Bundle result = (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageEventId, String sku, String type, String developerPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageEventId);
                    data.writeString(sku);
                    data.writeString(type);
                    data.writeString(developerPayload);
                    // Code 3. The five strings and the int go out in exactly the order of the
                    // method signature.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    Bundle result = (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageEventId, String type, String continuationToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageEventId);
                    data.writeString(type);
                    // The continuation token is sent as given, including null, through
                    // writeString.
                    data.writeString(continuationToken);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageEventId, String purchaseToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.onepf.oms.IOpenInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageEventId);
                    data.writeString(purchaseToken);
                    // Code 5. The int read afterwards is the remote status for the consumed token.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
