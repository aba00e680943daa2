/*
 * Checks SpeedAdjustor's output length: a reported length is capped by the longest input whose
 * length is known, divided by the speed, and announced to observers as OutputDurationUpdate.
 */
package com.dorvirix.ffmpeg;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speed change job: the output length that the progress screen shows follows the speed and the inputs. */
@RunWith(RobolectricTestRunner.class)
public class SpeedAdjustorTest {

    @Test
    public void outputDurationIsClampedToTheLongestInputAndDividedBySpeed() {
        SpeedAdjustor engine = new SpeedAdjustor();
        List<Object> events = new ArrayList<>();
        engine.addObserver((o, arg) -> events.add(arg));
        engine.addSource("/a.wav", 0, 60);
        engine.addSource("/b.wav");            // unknown length: must not set the clamp
        engine.setSpeed(2.0);

        // 90 is capped to the 60-second input, and 60 / 2.0 gives 30; exactly one observer event
        // is sent.
        engine.updateDuration(90, 0);
        assertEquals(30.0, engine.getDuration(), 1e-9);
        assertEquals(1, events.size());
        assertEquals(BaseEngine.EngineEventCode.OutputDurationUpdate, events.get(0));

        engine.setSpeed(0.5);
        // 20 is under the 60-second cap, so 20 / 0.5 gives 40.
        engine.updateDuration(20, 0);
        assertEquals(40.0, engine.getDuration(), 1e-9);
    }

    @Test
    public void withoutKnownInputLengthsTheReportedValueIsOnlyScaled() {
        SpeedAdjustor engine = new SpeedAdjustor();
        engine.addSource("/only.wav");
        engine.setSpeed(1.25);
        // No input has a known length, so nothing caps 100 and 100 / 1.25 gives 80.
        engine.updateDuration(100, 0);
        assertEquals(80.0, engine.getDuration(), 1e-9);
    }
}
