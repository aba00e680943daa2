package app.mix;

public final class MixTrackInfo {
    public int type;
    public int index;

    public int duration;
    public int startOffset;

    public int fadeIn;
    public int fadeOut;
    public float[] volumes;

    public MixItem target;
    public MixItem item;

    /**
     * Builds a type 6 record; volumes holds the item's scale, fade-in and fade-out, in that
     * order.
     */
    public static MixTrackInfo create(MixItem item, int index) {
        MixTrackInfo info = new MixTrackInfo();
        info.type = 6;

        info.index = index;
        info.item = item;

        info.volumes = new float[]{item.scale, item.fadeIn, item.fadeOut};
        return info;
    }
}
