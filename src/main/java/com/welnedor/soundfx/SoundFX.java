/*
 * Java wrapper around a native effects engine identified by a long handle. setup() obtains the
 * handle from init(sampleRate) when the library loaded. Each wrapper method then forwards to its
 * native overload with that handle, and returns 0 without a native call when the handle is 0.
 * clear() is the only wrapper that also zeroes the handle, so after it every call is inert until
 * setup() runs again. Effects come in two parallel sets, plain and Ap, each with insert, update
 * and clear calls. The array-taking wrappers pass the array length alongside the array.
 */
package com.welnedor.soundfx;

import com.welnedor.soundfx.config.SoundFXParamValue;

public class SoundFX {
    /**
     * Native engine pointer; 0 is treated as no engine, as before setup(), after clear(), or when
     * the library did not load.
     */
    private long handle;

    /** Whether libsoundfx loaded; without it setup() leaves the handle at 0 and every call is a no-op. */
    private static boolean loaded;

    static {
        // A missing library is swallowed here, so the class still loads and the wrappers fall back
        // to returning 0.
        try { System.loadLibrary("soundfx"); loaded = true; } catch (UnsatisfiedLinkError ignored) { }
    }

    public int clear() {
        // The handle is read and zeroed before the native call, so a second clear() or any later
        // wrapper call sees 0 and does nothing.
        long handle = this.handle;
        this.handle = 0;
        if (handle == 0) {
            return 0;
        }
        try {
            // Exceptions from the native clear are swallowed and 0 is returned; the handle stays
            // zeroed either way.
            return this.clear(handle);
        } catch (Exception ignored) {
        }

        return 0;
    }

    public int clearApEffects() {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return this.clearApEffects(handle);
    }

    public int clearEffects() {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return this.clearEffects(handle);
    }

    public int flush() {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return this.flush(handle);
    }

    public int insert(int index, int audioTrackId, SoundFXParamValue[] values) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        // The native side gets the element count as a separate argument; a null values array
        // throws NullPointerException here before any native call.
        return insert(handle, index, audioTrackId, values, values.length);
    }

    public int insertAp(int index, int audioTrackId, SoundFXParamValue[] values) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return insertAp(handle, index, audioTrackId, values, values.length);
    }

    public int process(float[] input, float[] output, int frames, int channels) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        // frames and channels are passed through unchanged; the wrapper checks neither array's
        // size.
        return this.process(handle, input, output, frames, channels);
    }

    public int remove(int index) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return remove(handle, index);
    }

    public int swap(int index1, int index2) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return swap(handle, index1, index2);
    }

    public int update(int index, boolean enable, SoundFXParamValue[] values) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return update(handle, index, enable, values, values.length);
    }

    public int updateAp(int index, boolean enable, SoundFXParamValue[] values) {
        long handle = this.handle;
        if (handle == 0) {
            return 0;
        }
        return updateAp(handle, index, enable, values, values.length);
    }

    public native int clear(long handle);

    public native int clearApEffects(long handle);

    public native int clearEffects(long handle);

    public native int flush(long handle);

    public native long init(int sampleRate);

    public native int insert(long handle, int order, int audioTrackId, SoundFXParamValue[] values, int length);

    public native int insertAp(long handle, int index, int audioTrackId, SoundFXParamValue[] values, int length);

    public native int process(long handle, float[] input, float[] output, int frames, int channels);

    public native int remove(long handle, int index);

    public void setup(int sampleRate) {
        // Overwrites any earlier handle without calling clear() on it.
        this.handle = loaded ? this.init(sampleRate) : 0;
    }

    public native int swap(long handle, int index1, int index2);

    public native int update(long handle, int index, boolean enable, SoundFXParamValue[] values, int length);

    public native int updateAp(long handle, int index, boolean enable, SoundFXParamValue[] values, int length);
}
