/*
 * Consumer that applies a list of SoundFXBeanValue settings to a SoundFX. In mode 0 it updates
 * each slot in place with its enable flag and values. In any other mode it clears the chain and
 * inserts each effect by type. In both modes the list position is used as the slot index.
 */
package app.audio2;

import com.welnedor.soundfx.SoundFX;
import com.welnedor.soundfx.config.SoundFXBeanValue;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class EffectsApplier implements Consumer {

    /**
     * 0 updates the existing slots; any other value rebuilds the chain.
     */
    public final int mode;

    public final ArrayList values;

    public EffectsApplier(int i, ArrayList arrayList) {
        this.mode = i;
        this.values = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.mode;
        ArrayList arrayList = this.values;
        SoundFX soundFX = (SoundFX) obj;
        switch (i) {
            case 0:
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    SoundFXBeanValue soundFXBeanValue = (SoundFXBeanValue) arrayList.get(i2);
                    soundFX.updateAp(i2, soundFXBeanValue.isEnable(), soundFXBeanValue.getValues());
                }
                return;
            default:
                // Clearing first lets the inserts at indexes 0 to n-1 build a fresh chain in list
                // order.
                soundFX.clearApEffects();
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    SoundFXBeanValue soundFXBeanValue2 = (SoundFXBeanValue) arrayList.get(i3);
                    soundFX.insertAp(i3, soundFXBeanValue2.getType(), soundFXBeanValue2.getValues());
                }
                return;
        }
    }
}
