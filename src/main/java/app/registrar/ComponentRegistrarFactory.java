/*
 * Implements a Firebase ComponentFactory that hands the container unchanged to one of several
 * registrar static methods, chosen by the kind fixed at construction, and returns that method's
 * result.
 */
package app.registrar;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

public final class ComponentRegistrarFactory implements ComponentFactory {
    /**
     * Kinds 0 to 10 each map to their own delegate; any value outside that range takes the default
     * branch's FirebaseSessionsRegistrar method.
     */
    public final int kind;

    public ComponentRegistrarFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Called by the Firebase component runtime when the component is requested; the delegate's
     * result is returned without any check.
     */
    @Override
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return AbtRegistrar.a(container);
            case 1:
                return TransportRegistrar.c(container);
            case 2:
                return TransportRegistrar.b(container);
            case 3:
                return TransportRegistrar.a(container);
            case 4:
                return ExecutorsRegistrar.g(container);
            case 5:
                return ExecutorsRegistrar.e(container);
            case 6:
                return ExecutorsRegistrar.a(container);
            case 7:
                return ExecutorsRegistrar.d(container);
            case 8:
                return FirebaseInstallationsRegistrar.a(container);
            case 9:
                return DefaultUserAgentPublisher.a(container);
            case 10:
                return FirebaseSessionsRegistrar.b(container);
            default:
                return FirebaseSessionsRegistrar.a(container);
        }
    }
}
