/*
 * Consumer that clears the Ap effect chain of the SoundFX passed to it.
 */
package app.audio2;

import com.welnedor.soundfx.SoundFX;

import java.util.function.Consumer;

public final class ClearEffectsConsumer implements Consumer {
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ((SoundFX) obj).clearApEffects();
    }
}
