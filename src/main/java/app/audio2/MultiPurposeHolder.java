package app.audio2;

/**
 * The mixer's output slot for one segmented reader: data is the reader's ByteBuffer and size its
 * end flag (0 = more to come, 4 = end of stream).
 */
public final class MultiPurposeHolder
{
    public Object data;
    public int size;

    public MultiPurposeHolder(int size, boolean unused)
    {
        this.size = size;
    }
}
