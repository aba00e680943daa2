/*
 * Click handler for BpmSliderController buttons; every mode notifies after acting. Mode 0 passes
 * the current value back through setValue, mode 1 lowers it by one and any other mode raises it by
 * one.
 */
package app.dialogs;

import android.view.View;

public final class TransportClickListener implements View.OnClickListener {

    public final int mode;
    public final BpmSliderController owner;

    public TransportClickListener(BpmSliderController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BpmSliderController viewModel = this.owner;
                // Re-applies value through setValue before notifying, rather than changing it.
                viewModel.setValue(viewModel.value);
                viewModel.notifyChanged();
                return;
            case 1:
                BpmSliderController viewModel1 = this.owner;
                viewModel1.adjustBy(-1);
                viewModel1.notifyChanged();
                return;
            default:
                BpmSliderController viewModel2 = this.owner;
                viewModel2.adjustBy(1);
                viewModel2.notifyChanged();
        }
    }
}
