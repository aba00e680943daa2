/*
 * Adapts BpmSliderController actions to a Kotlin Function0 returning Unit: mode 0 lowers the value
 * by one, mode 2 raises it by one, and mode 1 or any other value only notifies. Unlike
 * TransportClickListener, the adjusting modes do not notify on their own.
 */
package app.dialogs;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class TransportAction implements Function0<Unit> {

    public final int mode;
    public final BpmSliderController owner;

    public TransportAction(BpmSliderController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Unit invoke() {
        switch (mode) {
            case 0:
                this.owner.adjustBy(-1);
                return Unit.INSTANCE;
            case 1:
                this.owner.notifyChanged();
                return Unit.INSTANCE;
            case 2:
                this.owner.adjustBy(1);
                return Unit.INSTANCE;
            default:
                this.owner.notifyChanged();
                return Unit.INSTANCE;
        }
    }
}
