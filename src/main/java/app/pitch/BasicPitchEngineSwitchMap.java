/*
 * Table indexed by BasicPitchTrackGenerator.Engine ordinal that gives case label 1 for TFLITE, 2
 * for ONNX and 0 for any other constant, for switching on the engine. Each write has its own try,
 * so a constant missing at run time leaves only its own slot at 0.
 */
package app.pitch;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.BasicPitchTrackGenerator;

public abstract class BasicPitchEngineSwitchMap {
    public static final int[] $SwitchMap$vocal$remover$backing$tracks$acapella$extractor$song$maker$view$widget$karaoke$pitch$BasicPitchTrackGenerator$Engine;

    static {
        int[] ordinals = new int[BasicPitchTrackGenerator.Engine.values().length];
        try {
            ordinals[BasicPitchTrackGenerator.Engine.TFLITE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BasicPitchTrackGenerator.Engine.ONNX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$vocal$remover$backing$tracks$acapella$extractor$song$maker$view$widget$karaoke$pitch$BasicPitchTrackGenerator$Engine = ordinals;
    }
}
