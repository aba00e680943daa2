/*
 * Binder interface whose methods CustomTabsServiceProxy forwards to a remote service, each
 * returning the int or boolean read from the reply.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import session.SessionToken;

public interface ICustomTabsService extends IInterface {
    /**
     * Built by replacing each '$' with '.'; the proxy writes it first in every request as the
     * interface token.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsService".replace('$', '.');

    boolean newSession(SessionToken sessionToken) throws RemoteException;

    boolean prefetchUrl(ICustomTabsCallback callback, Uri uri);

    boolean prefetchUrls(ICustomTabsCallback callback, Uri uri, Bundle bundle, ArrayList arrayList) throws RemoteException;

    boolean prefetchWithExtras(ICustomTabsCallback callback, Uri uri, Bundle extras);

    int sendCustomCommand(ICustomTabsCallback sessionToken, String str, Bundle receivedBuffer) throws RemoteException;

    boolean validateRelationship(ICustomTabsCallback callback, int i, Uri uri, Bundle sessionInfo) throws RemoteException;

    boolean warmup() throws RemoteException;
}
