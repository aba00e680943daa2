/*
 * Binder interface for callbacks with two methods; DESCRIPTOR is built at class initialization by
 * replacing each '$' with '.'.
 */
package app.customtabs;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    void onChannelReady(Bundle bundle) throws RemoteException;

    void onExtraCallback(String str, Bundle bundle) throws RemoteException;
}
