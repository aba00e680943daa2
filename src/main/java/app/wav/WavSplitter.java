/*
 * Reads an uncompressed PCM WAV file in fixed-size chunks into a float frame buffer and writes one
 * 16-bit WAV file per stem. open (or openWav) parses the header and leaves the file positioned at
 * the sample data. allocateBuffer must run after open and before readChunk, which fills and
 * returns the same SpectrumFrame on each call, with a 4410-frame margin of neighbouring audio on
 * each side of the chunk. writeSplits creates the stem files on its first call and appends encoded
 * audio after that. closeOutputStreams and close release the outputs and the input.
 */
package app.wav;

import audio.util.AppUtils;

import app.spectrum.SpectrumFrame;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

final public class WavSplitter {

    /**
     * Parsed header and open input; replaced only by a successful open and cleared by close.
     */
    public WavFileInfo wavFile;
    /**
     * Frames handed out by readChunk since open, advanced by each chunk's width.
     */
    public int position;
    /**
     * Frames of the data chunk not yet returned; readChunk returns null once this is zero or
     * below.
     */
    public int remainingFrames;
    /**
     * Frames per chunk; the buffer's row count is fixed from this value when allocateBuffer runs.
     */
    public int chunkFrames = 705600;
    /**
     * True from allocateBuffer until the next readChunk, which then zero-pads the leading margin
     * instead of carrying frames over.
     */
    public boolean bufferPending;
    public SpectrumFrame audioBuffer;
    /**
     * Output files and their streams, index-aligned with the stems passed to writeSplits; a stem
     * whose file failed to open holds null in both lists.
     */
    public ArrayList outputFiles;
    public ArrayList outputStreams;

    public WavSplitter() {
    }

    /**
     * Closes the input and drops the sample buffer, so open and allocateBuffer must run again
     * before readChunk. A close error is printed and the fields are still cleared.
     */
    public final void close() {
        if (wavFile != null) {
            try {
                if (wavFile.file != null) {
                    wavFile.file.close();
                    wavFile.file = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            wavFile = null;
            if (audioBuffer != null) {
                audioBuffer.values = null;
                audioBuffer = null;
            }
        }
    }

    /**
     * Closes each non-null stem stream, printing close errors rather than throwing them, then
     * discards the list so the next writeSplits call creates the files afresh.
     */
    public final void closeOutputStreams() {
        if (outputStreams != null) {
            for (int i = 0; i < outputStreams.size(); i++) {
                FileOutputStream fout = (FileOutputStream) outputStreams.get(i);
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            outputStreams.clear();
            outputStreams = null;
        }
    }

    /** Set when the player moved the read position, so buffered audio is dropped. */
    public boolean seeked;

    public final void openWav(java.io.File in) throws WavFileException, IOException {
        open(in);
    }

    /**
     * Walks the RIFF chunks until the data chunk and checks that the format is PCM and
     * self-consistent; any failure throws, and the finally block closes the new file.
     */
    public final void open(java.io.File in) throws WavFileException, IOException {

        // Four-character RIFF tags as they read when taken as little-endian ints.
        final int FMT_CHUNK_ID = 0x20746D66;
        final int DATA_CHUNK_ID = 0x61746164;
        final int RIFF_CHUNK_ID = 0x46464952;
        final int RIFF_TYPE_ID = 0x45564157;
        final int SIZEOF_INT = 4;
        final int SIZEOF_SHORT = 2;
        final int SIZEOF_CHUNK_HEADER = SIZEOF_INT + SIZEOF_INT;
        final int RIFF_HEADER_SIZE = SIZEOF_CHUNK_HEADER + SIZEOF_INT;
        final int BUFFER_SIZE = 4096;

        WavFileInfo wavFile = new WavFileInfo();
        wavFile.buffer = new byte[BUFFER_SIZE];
        wavFile.file = new RandomAccessFile(in, "r");
        boolean opened = false;
        try {

        // read riff chunk
        int bytesRead = wavFile.file.read(wavFile.buffer, 0, RIFF_HEADER_SIZE);
        if (bytesRead != RIFF_HEADER_SIZE) {
            throw new WavFileException("Not enough wav file bytes for header");
        }
        // The RIFF header is tag, size and form type at byte offsets 0, 4 and 8.
        long riffChunkID = WavFileInfo.readLittleEndian(0, SIZEOF_INT, wavFile.buffer);
        long riffChunkSize =WavFileInfo.readLittleEndian(SIZEOF_INT, SIZEOF_INT, wavFile.buffer);
        long riffTypeID =WavFileInfo.readLittleEndian(SIZEOF_CHUNK_HEADER, SIZEOF_INT, wavFile.buffer);

        // check riff chunk ID
        if (riffChunkID != RIFF_CHUNK_ID) {
            throw new WavFileException("Invalid Wav Header data, incorrect riff chunk ID");
        }
        // check riff type ID
        if (riffTypeID != RIFF_TYPE_ID) {
            throw new WavFileException("Invalid Wav Header data, incorrect riff type ID");
        }
        // check that riff size is congruent with file size
        if (in.length() != riffChunkSize + 8) {
            throw new WavFileException("Header chunk size (" + riffChunkSize
                    + ") does not match file size (" + in.length() + ")");
        }

        boolean foundFormat = false;

        // search for the Format and Data Chunks
        while (true) {
            // read the first 8 bytes
            bytesRead = wavFile.file.read(wavFile.buffer, 0, SIZEOF_CHUNK_HEADER);
            if (bytesRead == -1) {
                throw new WavFileException("Reached end of file without finding format chunk");
            }
            if (bytesRead != SIZEOF_CHUNK_HEADER) {
                throw new WavFileException("Could not read chunk header");
            }

            long chunkID =WavFileInfo.readLittleEndian(0, SIZEOF_INT, wavFile.buffer);
            long chunkSize = WavFileInfo.readLittleEndian(SIZEOF_INT, SIZEOF_INT, wavFile.buffer);

            // calculate the chunk size
            long chunkSizeCorrected;
            // Chunks are word-aligned, so a 17-byte chunk is followed by one pad byte and 18 bytes
            // are skipped.
            if ((chunkSize % 2) == 1) { // add padding byte
                chunkSizeCorrected = chunkSize + 1;
            } else {
                chunkSizeCorrected = chunkSize;
            }

            // The first 16 fmt bytes hold the format code at 0, channels at 2, sample rate at 4,
            // block align at 12 and bits per sample at 14.
            if (chunkID == FMT_CHUNK_ID) {
                // get the fmt chunk
                wavFile.file.read(wavFile.buffer, 0, 16);

                int compressionCode = (int) WavFileInfo.readLittleEndian(0, SIZEOF_SHORT, wavFile.buffer);
                // Only format code 1, uncompressed PCM, is accepted.
                if (compressionCode != 1) {
                    throw new WavFileException("Compression Code " + compressionCode + " not supported");
                }

                wavFile.channels = ((int) WavFileInfo.readLittleEndian(2, SIZEOF_SHORT, wavFile.buffer));
                wavFile.sampleRate = WavFileInfo.readLittleEndian(4, SIZEOF_INT, wavFile.buffer);
                wavFile.blockAlign = (int) WavFileInfo.readLittleEndian(12, SIZEOF_SHORT, wavFile.buffer);
                int validBits = (int) WavFileInfo.readLittleEndian(14, SIZEOF_SHORT, wavFile.buffer);

                if (wavFile.channels == 0) {
                    throw new WavFileException("Number of channels specified in header is equal to zero");
                }
                if (wavFile.blockAlign == 0) {
                    throw new WavFileException("Block Align specified in header is equal to zero");
                }
                if (validBits < 2) {
                    throw new WavFileException("Valid Bits specified in header is less than 2");
                }
                if (validBits > 64) {
                    String msg = "Valid Bits specified in header is greater than 64, this is greater than a long can hold";
                    throw new WavFileException(msg);
                }

                // Rounds bits up to whole bytes: 12 bits need 2 and 24 need 3, so stereo 24-bit
                // must have a blockAlign of 6.
                int bytesPerSample = (validBits + 7) / 8;

                if (bytesPerSample * wavFile.channels != wavFile.blockAlign) {
                    throw new WavFileException("Block Align does not agree with bytes required for validBits and number of channels");
                }

                // account for number of format bytes and then skip over
                // any extra format bytes
                long numValidBytes = (16);

                // subtract the formatted bytes from the chunk size
                long  remainingChunkBytes = chunkSizeCorrected - numValidBytes;

                // Skips extension and pad bytes past the 16 read; an 18-byte fmt chunk skips 2.
                if (remainingChunkBytes > 0) {
                    wavFile.file.skipBytes ((int) remainingChunkBytes);
                }
                foundFormat = true;
            } else if (chunkID == DATA_CHUNK_ID) {
                // don't skip over data, keep it for later
                if (!foundFormat) {
                    throw new WavFileException("Data chunk found before Format chunk");
                }
                // A partial trailing frame is rejected here, so frameCount is exact.
                if (chunkSize % wavFile.blockAlign != 0) {
                    throw new WavFileException("Data Chunk size is not multiple of Block Align");
                }
                // calculate the num frames
                wavFile.frameCount = chunkSize / wavFile.blockAlign;
                // Stops with the file pointer on the first sample byte, which readChunk relies on;
                // for example, 176,400 data bytes at a blockAlign of 4 give 44,100 frames.
                break;
            } else {
                // if an unknown chunk ID then skip to next chunk
                wavFile.file.skipBytes ((int) chunkSizeCorrected);
            }
        }
        opened = true;
        } finally {
            if (!opened) {
                wavFile.file.close();
            }
        }
        // State is published only after parsing succeeds, so a failed open leaves the earlier
        // fields untouched; remainingFrames narrows frameCount to int.
        this.wavFile = wavFile;
        position = 0;
        this.remainingFrames = (int) wavFile.frameCount;
    }

    /**
     * Fills rows 4410 to 4410 + chunkFrames - 1 with the current chunk and puts 4410 rows of the
     * preceding and following frames around it. width is the number of chunk frames still left in
     * the file, for example 1,000 when only that many remain.
     */
    public final SpectrumFrame readChunk() throws IOException {

        if (this.remainingFrames <= 0) {
            return null;
        }

        audioBuffer.width = Math.min(chunkFrames, this.remainingFrames);
        int offset;
        int framesToRead;
        float[][] buffer = audioBuffer.values;
        // First chunk: nothing precedes the file start, so the leading rows are zeroed and
        // chunkFrames + 4410 frames are read, the last 4410 being lookahead.
        if (bufferPending) {
            bufferPending = false;
            // clear first samples
            for (int c = 0; c < 4410; c ++) {
                Arrays.fill (buffer[c], 0.f);
            }
            offset = 4410;
            framesToRead = chunkFrames + 4410;
        } else {
            // shift the last 8820 frames to the beginning of the buffer
            for (int c = 0; c < 8820; c ++) {
                // Later chunks reuse the last 8820 rows, the previous chunk's final 4410 frames
                // and its lookahead, as the leading margin, so only chunkFrames new frames are
                // read.
                float[] src =buffer[chunkFrames + c];
                float[] dst =buffer[c];
                System.arraycopy(src, 0, dst, 0, dst.length);
            }
            offset = 8820;
            framesToRead = chunkFrames;
        }

        // For default chunkFrames and stereo 16-bit input, the first call needs (705,600 + 4,410)
        // × 4 = 2,840,040 bytes; this replaces the 4096-byte header buffer and is reused
        // afterwards.
        int bytesToRead =framesToRead * wavFile.blockAlign;
        if (wavFile.buffer == null || wavFile.buffer.length < bytesToRead) {
            wavFile.buffer = new byte[bytesToRead];
        }
        int bytesRead;
        int bytesReadTotal = 0;
        // read may return fewer bytes than asked, so the loop repeats until the request is met or
        // the end of the file returns -1.
        while (bytesReadTotal < bytesToRead) {
            bytesRead = wavFile.file.read (wavFile.buffer, bytesReadTotal, bytesToRead - bytesReadTotal);
            if (bytesRead < 0) {
                break;
            }
            bytesReadTotal += bytesRead;
        }
        // A trailing partial frame is dropped: 10 bytes at a blockAlign of 4 give 2 frames.
        int framesRead = bytesReadTotal / wavFile.blockAlign;
        int bytesUsed = wavFile.blockAlign * framesRead;

        // decode frames into the buffer
        int k = offset;
        int m;
        // Decodes every channel of each frame as a little-endian sample of the file's width. For
        // 16 bits, 0xFF, 0x7F gives 32767, which maps to 1.0.
        int bps = this.wavFile.blockAlign / this.wavFile.channels;
        for(m = 0; m < bytesUsed; m += this.wavFile.blockAlign) {
            // buffer[k].length is the channel count set by allocateBuffer.
            for (int c = 0; c < buffer[k].length; c++) {
                buffer[k][c] = decodeSample(this.wavFile.buffer, m + c * bps, bps);
            }
            ++k;
        }

        // zero the frames that could not be read
        if (framesRead < framesToRead) {
            for (int lm = offset + framesRead; lm < offset + framesToRead; lm++) {
                Arrays.fill(buffer[lm], 0.0F);
            }
        }

        // Only width is counted, not the lookahead read, so remainingFrames reaches zero after the
        // last real frame.
        this.position += this.audioBuffer.width;
        this.remainingFrames -= this.audioBuffer.width;

        return this.audioBuffer;
    }

    /**
     * 8-bit WAV samples are unsigned around 128, so byte 0 gives about -1.008 and 255 gives 1.0.
     * Wider samples are signed: the shift pair sign-extends from the top bit, so 16-bit 0x00, 0x80
     * becomes -32768, about -1.00003.
     */
    private static float decodeSample(byte[] b, int p, int bytes) {
        if (bytes == 1) {
            return ((b[p] & 255) - 128) / 127.0F;
        }
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v |= (long) (b[p + i] & 255) << (8 * i);
        }
        v = v << (64 - 8 * bytes) >> (64 - 8 * bytes);
        return (float) ((double) v / ((1L << (8 * bytes - 1)) - 1));
    }

    /**
     * Sizes the frame as chunkFrames + 8820 rows by the channel count, one chunk plus a 4410-row
     * margin on each side, which is 714,420 rows by default. It reads the channel count, so it
     * must follow open, and it arms bufferPending for the next read.
     */
    public final void allocateBuffer() {
        this.audioBuffer = new SpectrumFrame();
        this.audioBuffer.height = this.wavFile.channels;
        // The channels field is set to the 4410-frame margin, while height takes the channel
        // count.
        this.audioBuffer.channels = 4410;
        int frames = this.chunkFrames + 8820;
        int channels = this.wavFile.channels;
        int[] dims =new int[2];
        dims[1] = channels;
        dims[0] = frames;
        // Array.newInstance with dims {frames, channels} builds a rectangular
        // float[frames][channels].
        this.audioBuffer.values = (float[][]) Array.newInstance(float.class, dims);

        this.bufferPending = true;
    }

    /**
     * Appends one chunk per stem as 16-bit little-endian samples; splitData must hold a
     * SpectrumFrame at each stem index, in the same order as stems. The first call after
     * construction or closeOutputStreams creates dir and the files, and later calls only append.
     */
    public final void writeSplits(ArrayList splitData, File dir, String[] stems) throws IOException {
        if (outputStreams == null) {
            // create output dir
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outputFiles = new ArrayList(stems.length);
            outputStreams = new ArrayList(stems.length);
            // The header gets its data size up front from the whole input, blockAlign ×
            // frameCount, because this method only appends afterwards.
            long dataSize = this.wavFile.blockAlign * this.wavFile.frameCount;
            for (String stem : stems) {
                File file = new File(dir, "/"+ stem + ".wav");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(AppUtils.buildWavHeader(this.wavFile.channels, 2, dataSize, this.wavFile.sampleRate));
                    outputFiles.add(file);
                    outputStreams.add(out);
                } catch (IOException e) {
                    e.printStackTrace();
                    outputFiles.add(null);
                    outputStreams.add(null);
                }
            }
        }
        // Save waves into Wav files
        for (int i = 0; i < stems.length; i++) {
            SpectrumFrame spec = (SpectrumFrame)splitData.get(i);
            if (i<0 || i>= outputStreams.size()) {
                continue;
            }
            FileOutputStream out = (FileOutputStream) outputStreams.get(i);
            if (out == null) {
                continue;
            }
            byte[] audioEncoded;
            int w = 0;
            // When the row count differs from width, the buffer is sized for width rows of two
            // values, and encoding stops after the row that fills it; width 3 over 5 rows of 2
            // values stops after row 3.
            if (spec.values.length != spec.width) {
                int audioLen = spec.width * 2;
                audioEncoded = new byte[audioLen * 2];
                for (float[] v : spec.values) {
                    for (float s : v) {
                        // Scales to the 16-bit range and truncates toward zero, and values past ±1
                        // are clipped: 1.2 gives 39,320, which is held at 32,767.
                        int sInt = (int) (s * 32767);
                        if (sInt > 32767) {
                            sInt = 32767;
                        } else if (sInt < -32768) {
                            sInt = -32768;
                        }
                        // Low byte first, because WAV samples are little-endian.
                        audioEncoded[w++] = (byte) ((sInt) & 0xff);
                        audioEncoded[w++] = (byte) ((sInt >> 8) & 0xff);
                    }
                    if (w == audioEncoded.length) {
                        break;
                    }
                }
            } else {
                // Same encoding over every row, at 4 bytes per row.
                audioEncoded = new byte[2 * spec.values.length * 2];
                for (float[] v : spec.values) {
                    for (float s : v) {
                        int sInt = (int) (s * 32767);
                        if (sInt > 32767) {
                            sInt = 32767;
                        } else if (sInt < -32768) {
                            sInt = -32768;
                        }
                        audioEncoded[w++] = (byte) ((sInt) & 0xff);
                        audioEncoded[w++] = (byte) ((sInt >> 8) & 0xff);
                    }
                }
            }
            out.write(audioEncoded);
        }
    }
}
