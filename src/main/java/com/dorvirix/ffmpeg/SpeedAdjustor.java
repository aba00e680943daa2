/*
 * Engine that changes playback speed. Its lifecycle methods are native, and it overrides
 * updateDuration to divide the output duration by movieSpeed.
 */
package com.dorvirix.ffmpeg;

import android.util.Log;

public class SpeedAdjustor extends BaseEngine {

	/**
	 * At the default 1.0, the output duration equals the clamped input duration. setSpeed stores
	 * any value and always returns 0.
	 */
	protected double movieSpeed = 1.0;

	@Override
	public native int initialize(boolean enableFFmpegLog, String logPath);
	@Override
	public native void uninitialize();
	@Override
	public native int run();
	@Override
	public native int stop();

	public int setSpeed(double speed){
		movieSpeed = speed;

		return 0;
	}
	
	@Override
	public void updateDuration(double value, int trackIdx){
		double dInputDuration = 0.0;
		
		if(value != dOutputDuration){
			// output duration update
			
			// get max duration of inputs
			for(MovieSource src : movieSrcList){
				if(!Double.isNaN(src.Duration) && (dInputDuration < src.Duration)){
					dInputDuration = src.Duration;
				}
			}
			
			if((dInputDuration > 0.0) && (value > dInputDuration)){
				// clamp to the duration of the longest input
				value = dInputDuration;
			}
			
			if(value != dOutputDuration){
				// Example: with a value of 10 s and movieSpeed 2.0, dOutputDuration becomes 5 s,
				// while the log line still prints the unscaled 10.
				dOutputDuration = value / movieSpeed;
				
				setChanged();
		    	Log.i("MovieEngine", "Output Duration: " + value + " seconds.\n");
		    	notifyObservers(EngineEventCode.OutputDurationUpdate);
			}
		}
	}
	
}
