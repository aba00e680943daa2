/*
 * A vendor store that names its own market package. For app details it prefers a fixed settings
 * component, and falls back to the generic settings intent when no activity resolves that
 * component.
 */
package app.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class HuaweiStore extends GenericStore {

    @Override
    public final String marketPackage() {
        return "com.huawei.appmarket";
    }

    @Override
    public final Intent buildDetailsIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetailsTop"));
        if (canResolve(context, intent)) {
            return intent;
        }
        return super.buildDetailsIntent(context);
    }

}
