/*
 * Client-side Binder proxy that forwards each ICustomTabsService call to the remote object. Every
 * method obtains a request Parcel and a reply Parcel, writes the interface descriptor and then its
 * arguments in a fixed order, and sends them with a fixed transaction code. It then rethrows any
 * exception the reply carries, reads an int result and recycles both parcels in finally. remote
 * must be set before any call, and the argument order and codes must match the receiving side.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;

import util.ActivityHelper;
import session.SessionToken;

public final class CustomTabsServiceProxy implements ICustomTabsService {
    /**
     * The Binder that receives every transaction; asBinder returns it unchanged.
     */
    public IBinder remote;

    public final IBinder asBinder() {
        return this.remote;
    }

    public final boolean newSession(SessionToken sessionToken) throws RemoteException {
    	Parcel s1 = Parcel.obtain();
    	Parcel parcel = Parcel.obtain();
        try {
        	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
        	s1.writeStrongInterface(sessionToken);
            // Flag 0 makes the call synchronous, so the reply is filled before readException runs.
            // A nonzero int in the reply means true.
            remote.transact(3, s1, parcel, 0);
            parcel.readException();
            return parcel.readInt() != 0;
        } finally {
        	parcel.recycle();
        	s1.recycle();
        }
    }

    public final boolean prefetchUrl(ICustomTabsCallback callback, Uri uri) {
        // bl is either set from the reply or the method throws, so a false result never stands for
        // a failed call.
        boolean bl =false;
        try {
        	Parcel s1 = Parcel.obtain();
        	Parcel parcel = Parcel.obtain();
            try {
            	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
            	s1.writeStrongInterface(callback);
                ActivityHelper.writeTypedObject(s1, uri, 0);
                remote.transact(7, s1, parcel, 0);
                parcel.readException();
                bl = parcel.readInt() != 0;
            } finally {
            	parcel.recycle();
            	s1.recycle();
            }
        }
        catch (Throwable s) {
            throw rethrow(s);
        }
        return bl;
    }

    public final boolean validateRelationship(ICustomTabsCallback callback, int n, Uri uri, Bundle bundle) throws RemoteException {
    	Parcel s1 = Parcel.obtain();
    	Parcel parcel = Parcel.obtain();
        try {
        	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
        	s1.writeStrongInterface(callback);
        	// The int is written between the callback and the Uri, and the receiver must read the
        	// arguments in this order.
        	s1.writeInt(n);
            ActivityHelper.writeTypedObject(s1, uri, 0);
            ActivityHelper.writeTypedObject(s1, bundle, 0);
            remote.transact(9, s1, parcel, 0);
            parcel.readException();
            boolean bl = parcel.readInt() != 0;
            return bl;
        } finally {
        	parcel.recycle();
        	s1.recycle();
        }
    }

    public final boolean warmup() throws RemoteException {
    	Parcel s1 = Parcel.obtain();
    	Parcel parcel = Parcel.obtain();
        try {
        	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
        	// A single long of 0 is the only argument after the token.
        	s1.writeLong(0);
            remote.transact(2, s1, parcel, 0);
            parcel.readException();
            return parcel.readInt() != 0;
        } finally {
        	parcel.recycle();
        	s1.recycle();
        }
    }

    public final int sendCustomCommand(ICustomTabsCallback sessionToken, String url, Bundle bundle) throws RemoteException {
    	Parcel s1 = Parcel.obtain();
    	Parcel parcel = Parcel.obtain();
        try {
        	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
        	s1.writeStrongInterface(sessionToken);
        	s1.writeString(url);
            ActivityHelper.writeTypedObject(s1, bundle, 0);
            remote.transact(8, s1, parcel, 0);
            parcel.readException();
            // The reply int is returned unchanged instead of being turned into a boolean.
            return parcel.readInt();
        } finally {
        	parcel.recycle();
        	s1.recycle();
        }
    }

    public final boolean prefetchUrls(ICustomTabsCallback callback, Uri uri, Bundle bundle, ArrayList arrayList) throws RemoteException {
        Parcel s1 = Parcel.obtain();
        Parcel parcel = Parcel.obtain();
        try {
            s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
            s1.writeStrongInterface(callback);
            ActivityHelper.writeTypedObject(s1, uri, 0);
            ActivityHelper.writeTypedObject(s1, bundle, 0);
            // The element count is written before the elements. Each element must be Parcelable or
            // the cast throws ClassCastException, and a null list throws NullPointerException
            // here.
            int n = arrayList.size();
            s1.writeInt(n);
            for (int i = 0; i < n; ++i) {
                ActivityHelper.writeTypedObject(s1, (Parcelable)arrayList.get(i), 0);
            }
            remote.transact(4, s1, parcel, 0);
            parcel.readException();
            boolean bl = parcel.readInt() != 0;
            return bl;
        }
        finally {
            parcel.recycle();
            s1.recycle();
        }
    }

    public final boolean prefetchWithExtras(ICustomTabsCallback callback, Uri uri, Bundle bundle) {
        boolean bl =false;
        try {
        	Parcel s1 = Parcel.obtain();
        	Parcel parcel = Parcel.obtain();
            try {
            	s1.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
            	s1.writeStrongInterface(callback);
                ActivityHelper.writeTypedObject(s1, uri, 0);
                ActivityHelper.writeTypedObject(s1, bundle, 0);
                remote.transact(11, s1, parcel, 0);
                parcel.readException();
                bl = parcel.readInt() != 0;
            } finally {
            	parcel.recycle();
            	s1.recycle();
            }
        }
        catch (Throwable s) {
            throw rethrow(s);
        }
        return bl;
    }

    // Rethrows the given throwable unwrapped, checked exceptions included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
