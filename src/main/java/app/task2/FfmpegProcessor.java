/*
 * Wraps a MediaConverter for single audio jobs. create builds the converter for an input and a
 * temporary directory and installs a CallbackDispatcher as its progress listener. extractSegment
 * and applyFade each run one converter job and turn its boolean outcome into the output path or
 * null. onEvent forwards progress to the listener field when one is set.
 */
package app.task2;

import java.util.ArrayList;

import app.core.MathUtils;
import app.download2.TaskEventListener;
import app.listeners.CallbackDispatcher;
import app.media3.MediaConverter;

/**
 * 媒体处理器
 * 通过 MediaConverter 执行音频处理
 */
public final class FfmpegProcessor implements TaskEventListener {
    public static boolean enabled;

    public boolean finished;
    public MediaConverter converter;
    public CallbackDispatcher listener;

    /**
     * 创建 FfmpegProcessor 实例
     * @param inputPath 输入文件路径
     * @param tempDir   临时文件目录
     * @return FfmpegProcessor 实例
     */
    public static FfmpegProcessor create(String inputPath, String tempDir) {
        FfmpegProcessor processor = new FfmpegProcessor();
        processor.finished = false;
        processor.converter = new MediaConverter(inputPath, tempDir);
        // 设置进度监听器
        processor.converter.notifyListeners(new CallbackDispatcher(processor, 10));
        return processor;
    }

    /**
     * 按给定参数生成滤镜并处理音频（去除视频流）
     * @param inputPath  输入文件路径
     * @param outputPath 输出文件路径
     * @return 输出文件路径，失败返回null
     */
    public final String extractSegment(String inputPath, String outputPath, float startS, float endS, float shouldFade) {
        MediaConverter converter = this.converter;
        // 构建 FFmpeg 命令
        int i = 6;
        // An initial capacity of 6 matches the six arguments added: -i, the input, -filter, the
        // built filter, -vn and the output.
        ArrayList args = new ArrayList(i);
        args.add("-i");
        args.add(inputPath);
        args.add("-filter");
        java.util.Collections.addAll(args, MathUtils.buildFilter(inputPath, startS, endS, shouldFade), "-vn", outputPath);
        return !converter.runCommand(outputPath, args) ? null : outputPath;
    }

    /**
     * 调用 MediaConverter.trimAudio 处理输入文件
     * @param inputPath       输入文件路径
     * @param outputPath      输出文件路径
     * @return 输出文件路径，失败返回null
     */
    public final String applyFade(String inputPath, String outputPath, float fadeInDuration, float fadeoutDuration) {
        // The two durations are passed unchanged as trimAudio's third and fourth arguments.
        return !this.converter.trimAudio(inputPath, outputPath, fadeInDuration, fadeoutDuration) ? null : outputPath;
    }

    @Override
    public final void onEvent(int code, Object data, int progress, int total) {
        // Only the progress value is used; code, data and total are ignored, and nothing happens
        // while no listener is set.
        CallbackDispatcher progressListener = this.listener;
        if (progressListener != null) {
            // 直接传递进度值
            progressListener.reportProgress(progress);
        }
    }
}
