package com.welnedor.soundfx.config;

/**
 * An effect definition: its type, whether it is a pro (paid) effect, and its parameters.
 */
public class SoundFXBean {
    private final int type;
    private final boolean pro;
    private final SoundFXParameter[] parameters;

    public SoundFXBean(int type, boolean pro, SoundFXParameter[] parameters) {
        this.type = type;
        this.pro = pro;
        this.parameters = parameters;
    }

    public int getType() {
        return this.type;
    }

    public boolean isPro() {
        return this.pro;
    }

    public SoundFXParameter[] getParameters() {
        return this.parameters;
    }
}
