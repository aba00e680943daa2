/*
 * Tests a File by its last name component and returns Boolean true only when that name is absent
 * from the set; every mode value runs the same test.
 */
package app.chord.transcription;

import functional.UnaryFunction;
import java.io.File;
import java.util.HashSet;

public final class ExcludeNamesFilter implements UnaryFunction {
	public ExcludeNamesFilter(final HashSet<String> names, int mode) {
		this.mode = mode;
		this.names = names;
	}
	
	@Override
	public final Object invoke(final Object arg0) {
		switch (mode) {
		case 0:
			return !names.contains(((File)arg0).getName());
		
		default:
			return !names.contains(((File)arg0).getName());
		}
	}
	
	public final int mode;
	public final HashSet<String> names;
}
