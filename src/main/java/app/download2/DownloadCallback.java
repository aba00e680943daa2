/*
 * Contract a download reports to: progress, the finished file, an error code, or cancellation,
 * each with a string.
 */
package app.download2;

import java.io.File;

public interface DownloadCallback {
    void onProgress(int progress,int length, String str);

    void onComplete(File file,String str);

    void onError(int errorCode, String str);

    void onCancelled(String str);
}
