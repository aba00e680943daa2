/*
 * Builds, once at class load, a table from each DecodePreset ordinal to a case number: BALANCED 1,
 * SUS_RECALL 2, COMPLEX_RECALL 3. Any other preset maps to 0.
 */
package app.chord.transcription;

import com.welnedor.chordtranscription.DecodePreset;

public abstract class DecodePresetOrdinals {
	
	/**
	 * Maps each DecodePreset ordinal to its switch case index.
	 */
	public static final int[] $SwitchMap$com$welnedor$chordtranscription$DecodePreset;
	
	static {
		int[] map = new int[DecodePreset.values().length];
		// A missing constant only leaves its entry at 0 instead of failing class loading.
		try {
			map[DecodePreset.BALANCED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DecodePreset.SUS_RECALL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DecodePreset.COMPLEX_RECALL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$welnedor$chordtranscription$DecodePreset = map;
	}
}
