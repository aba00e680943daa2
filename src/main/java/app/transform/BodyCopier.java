/*
 * Resource transformer whose behaviour depends on mode: 0 passes the input through, and any other
 * mode copies the bytes of a GIF decoder's data buffer into a new LabeledChords resource. The
 * options argument is not read.
 */
package app.transform;

import options.EncodeOptions;

import app.buffer.IndexedTable;

import resource.Resource;

import payload.LabeledChords;

import gif.GifDrawableRef;

import encoder.GifWriter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BodyCopier implements BodyTransformer {

    /**
     * Shared pass-through instance; mode 0 returns the same resource object, not a copy.
     */
    public static final BodyCopier identity = new BodyCopier(0);

    public final int mode;

    public BodyCopier(int mode) {
        this.mode = mode;
    }

    @Override
    public Resource transform(Resource input, EncodeOptions options) {
        switch (this.mode) {
            case 0:
                return input;
            default:
                {
                    // Copies the GIF's raw data into a byte array resource.
                    ByteBuffer buffer = ((GifDrawableRef) input.get()).state.frameLoader.decoder.data.asReadOnlyBuffer();
                    int bufferSize = GifWriter.BUFFER_SIZE;
                    IndexedTable table;
                    if (!buffer.isReadOnly() && buffer.hasArray()) {
                        byte[] array = buffer.array();
                        int arrayOffset = buffer.arrayOffset();
                        int limit = buffer.limit();
                        table = new IndexedTable(0);
                        table.array = array;
                        table.offset = arrayOffset;
                        table.limit = limit;
                    } else {
                        table = null;
                    }
                    byte[] bytes;
                    if (table != null && table.offset == 0 && table.limit == ((byte[]) table.array).length) {
                        bytes = buffer.array();
                    } else {
                        // Copies from index 0 up to the buffer's limit, whatever the source
                        // position, on a separate view so the decoder buffer's position is left
                        // alone.
                        ByteBuffer copy = buffer.asReadOnlyBuffer();
                        bytes = new byte[copy.limit()];
                        ((Buffer) copy).position(0);
                        copy.get(bytes);
                    }
                    return new LabeledChords(bytes);
                }
        }
    }
}
