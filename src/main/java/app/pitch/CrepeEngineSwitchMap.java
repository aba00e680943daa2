/*
 * Table indexed by CrepePitchDetector.Engine ordinal that gives case label 1 for TFLITE, 2 for
 * ONNX and 0 otherwise, for switching on the engine. Each write sits in its own try, so a constant
 * absent at run time leaves only its slot at 0.
 */
package app.pitch;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.CrepePitchDetector;

public abstract class CrepeEngineSwitchMap {
    public static final int[] $SwitchMap$vocal$remover$backing$tracks$acapella$extractor$song$maker$view$widget$karaoke$pitch$CrepePitchDetector$Engine;

    static {
        int[] ordinals = new int[CrepePitchDetector.Engine.values().length];
        try {
            ordinals[CrepePitchDetector.Engine.TFLITE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[CrepePitchDetector.Engine.ONNX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$vocal$remover$backing$tracks$acapella$extractor$song$maker$view$widget$karaoke$pitch$CrepePitchDetector$Engine = ordinals;
    }
}
