/*
 * Client side of a Binder billing service: Stub.asInterface wraps an IBinder, and its Proxy turns
 * each call into a synchronous Parcel transaction. Every Proxy method writes the descriptor token
 * and its arguments in a fixed order, transacts under its own code, rethrows any remote exception
 * through readException, then reads a Bundle or an int. ParcelUtils holds the nullable Parcelable
 * encoding both directions share: an int presence flag, then the object's fields.
 */
package billing.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface BillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type,
                         Bundle skusBundle) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    int isBillingSupported(int apiVersion, String packageName,
                           String type) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName,
                        String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements BillingService {
        /**
         * Sent first in every request as the interface token; a standard AIDL stub on the other
         * side rejects calls whose token differs, so it must match the service's descriptor
         * exactly.
         */
        private final static String DESCRIPTOR = "com.skubit.android.billing.IBillingService";

        /**
         * A null binder gives null; an object in the same process that already implements
         * BillingService is returned as is, with no marshalling, and anything else is wrapped in a
         * Proxy.
         */
        public static BillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof BillingService) {
                return (BillingService)iin;
            } else {
                return new Proxy(obj);
            }
        }

        private static class Proxy implements BillingService {
            /**
             * The only state; each call builds its own parcels, so calls share nothing else.
             */
            private IBinder binder;

            Proxy(IBinder obj) {
                binder = obj;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) throws RemoteException {
                // Both parcels are pooled and returned in the finally block, even when transact or
                // readException throws, so no parcel is lost on failure.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // This write order is the wire format the service reads back; reordering or
                    // adding a field breaks the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(sku);
                    data.writeString(type);
                    data.writeString(developerPayload);

                    // Flag 0 makes a blocking two-way call; each method uses a distinct code, so
                    // the service can tell them apart.
                    binder.transact(4, data, reply, 0);

                    // Must come before reading the result: it consumes the reply's status and
                    // rethrows a reported remote exception.
                    reply.readException();

                    // The reply starts with a presence int, so null comes back when the service
                    // returned no Bundle.
                    return (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // Encoded as a presence int then the contents, mirroring readParcelable on the
                    // reading side.
                    ParcelUtils.writeParcelable(data, skusBundle, 0);//skusBundle can be null

                    binder.transact(3, data, reply, 0);

                    reply.readException();

                    return (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // writeString accepts null, which is written as a null marker.
                    data.writeString(continuationToken);

                    binder.transact(5, data, reply, 0);

                    reply.readException();

                    return (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);

                    binder.transact(2, data, reply, 0);

                    reply.readException();

                    // The int is returned raw; no status value is interpreted here.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(purchaseToken);

                    binder.transact(6, data, reply, 0);

                    reply.readException();

                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    abstract class ParcelUtils {

        /**
         * A flag of 0 yields null without touching the creator; any other value builds the object
         * from the bytes that follow.
         */
        private static Object readParcelableFrom(final Parcel parcel, final Parcelable.Creator creator) {
            final int r = parcel.readInt();
            if (r != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }


        /**
         * Writes 1 and the contents, or only 0 for null; for example a null skusBundle becomes the
         * single int 0.
         */
        private static void writeParcelableTo(final Parcel parcel, final Parcelable parcelable,
                                              final int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Package-visible entry points used by Proxy; they only forward to the private helpers.
         */
        static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            return ParcelUtils.readParcelableFrom(parcel, creator);
        }

        static void writeParcelable(final Parcel parcel, final Parcelable parcelable,
                                    final int flags) {
            ParcelUtils.writeParcelableTo(parcel, parcelable, flags);
        }

    }
}
