/*
 * Adapts a CaseFunction to java.util.function.Function, casting each result to OrtSession. A
 * result of any other type fails with ClassCastException in apply.
 */
package app.chord.transcription;

import ai.onnxruntime.OrtSession;
import app.dispatch2.CaseFunction;

import java.util.function.Function;

public final class SessionFactory implements Function {
	
	public SessionFactory(final CaseFunction factory) {
		this.factory = factory;
	}
	
	@Override
	public final Object apply(final Object arg0) {
		return (OrtSession) factory.invoke(arg0);
	}
	
	public final CaseFunction factory;
}
