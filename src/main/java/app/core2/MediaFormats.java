/*
 * Fills a MediaFormat. An integer is set unless it is -1. Each codec-specific byte array is
 * wrapped without copying and stored under a key built by HashCombiner.concat from its index and
 * "csd-".
 */
package app.core2;

import android.media.MediaFormat;

import app.ads2.HashCombiner;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class MediaFormats {
    public static void setOptionalInteger(MediaFormat mediaFormat, String str, int i) {
        if (i != -1) {
            mediaFormat.setInteger(str, i);
        }
    }

    public static void setCodecSpecificData(MediaFormat mediaFormat, List list) {
        for (int i = 0; i < list.size(); i++) {
            mediaFormat.setByteBuffer(HashCombiner.concat(i, "csd-"), ByteBuffer.wrap((byte[]) list.get(i)));
        }
    }
}
