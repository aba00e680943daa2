/*
 * Picks one image extractor by a numeric type and forwards each MediaExtractor call to it. The
 * constructor builds the delegate: type 1 gets a FormatExtractor for image/png, type 2 an
 * OtherExtractor, and any other value a FormatExtractor for image/bmp. Every method switches on
 * the same type: for types 0 and 1 it casts the delegate to FormatExtractor, and for anything else
 * it calls through the MediaExtractor interface.
 */
package app.media;

import common.ExtractorInput;
import common.ExtractorOutput;
import common.FormatExtractor;
import common.MediaExtractor;
import common.PositionHolder;

import imageextractor.OtherExtractor;

import androidx.media3.common.ParserException;
import androidx.media3.datasource.AssetDataSource.AssetDataSourceException;
import androidx.media3.datasource.ContentDataSource.ContentDataSourceException;
import androidx.media3.datasource.FileDataSource.FileDataSourceException;
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException;
import androidx.media3.datasource.RawResourceDataSource.RawResourceDataSourceException;
import androidx.media3.datasource.UdpDataSource.UdpDataSourceException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class ImageExtractorWrapper implements MediaExtractor {

    public final MediaExtractor delegate;
    /**
     * Fixed at construction, it selects the branch in every method; 0 and any value other than 1
     * or 2 both end up with the bmp extractor.
     */
    public final int type;

    public ImageExtractorWrapper(int type) {
        this.type = type;
        switch (type) {
            case 1:
                delegate = new FormatExtractor(35152, 2, "image/png");
                return;

            case 2:
                delegate = new OtherExtractor();
                return;

            default:
                delegate = new FormatExtractor(16973, 2, "image/bmp");
        }
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        switch (type) {
            // Type 0 takes the constructor's default branch and type 1 the png branch, so both
            // hold a FormatExtractor and the cast holds.
            case 0:
                ((FormatExtractor) delegate).init(extractorOutput);
                return;

            case 1:
                ((FormatExtractor) delegate).init(extractorOutput);
                return;

            // Type 2 and any value other than 0 or 1 land here; for values other than 2 the
            // delegate is again a bmp FormatExtractor, reached through the interface.
            default:
                delegate.init(extractorOutput);
        }
    }

    @Override
    public int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        switch (type) {
            case 0:
                return ((FormatExtractor) delegate).read(extractorInput, positionHolder);
            case 1:
                return ((FormatExtractor) delegate).read(extractorInput, positionHolder);

            default:
                return delegate.read(extractorInput, positionHolder);
        }
    }

    @Override
    public void release() {
        // Types 0 and 1 return without calling release on their FormatExtractor; only the default
        // branch forwards release, which covers type 2 and every other value.
        switch (type) {

            case 0:
                return;

            case 1:
                return;

            default:
                delegate.release();
        }
    }

    @Override
    public void seek(long j, long j2) {
        // Both positions pass straight to the delegate unchanged, whatever the type.
        switch (type) {

            case 0:
                ((FormatExtractor) delegate).seek(j, j2);
                return;

            case 1:
                ((FormatExtractor) delegate).seek(j, j2);
                return;

            default:
                delegate.seek(j, j2);
        }
    }

    @Override
    public boolean sniff(ExtractorInput extractorInput) throws ParserException, AssetDataSourceException, ContentDataSourceException, FileDataSourceException, HttpDataSourceException, RawResourceDataSourceException, UdpDataSourceException, EOFException, InterruptedIOException {
        // Returns the delegate's answer on whether the input matches its format, without changing
        // it.
        switch (type) {

            case 0:
                return ((FormatExtractor) delegate).sniff(extractorInput);

            case 1:
                return ((FormatExtractor) delegate).sniff(extractorInput);

            default:
                return delegate.sniff(extractorInput);
        }
    }
}
