/*
 * Engine with native lifecycle methods whose volume is set either as a plain value or in dB.
 */
package com.dorvirix.ffmpeg;

public class VolumeAdjustor extends BaseEngine {
	
	protected double volume = Double.NaN;
	
	protected double volumeDB = Double.NaN;
	
	@Override
	public native int initialize(boolean enableFFmpegLog, String logPath);
	@Override
	public native void uninitialize();
	@Override
	public native int run();
	@Override
	public native int stop();
	
	/**
	 * Each setter resets the other field to NaN, so at most one of volume and volumeDB holds a
	 * number.
	 */
	public void setVolume(double v){
		volumeDB = Double.NaN;
		volume = v;
	}

	public void SetVolumeDB(double v){
		volume = Double.NaN;
		volumeDB = v;
	}
}
