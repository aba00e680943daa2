/*
 * Keeps one process-wide holder that lazily caches the app's channel meta-data, version code and
 * version name read through PackageManager, and offers helpers for output and temp file paths.
 * Output names are made unique inside a vocal_remover folder under the shared music directory, and
 * temp paths go under a temp folder in the app's files directory. Loading the class creates the
 * instance and posts a mode-0 StartupTask to the background executor, which sets firstOpen later,
 * so firstOpen can still be false when read right after class load. Every lookup goes through
 * getContext, which returns App.getContext().
 */
package app.media2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import app.download2.AppExecutors;
import app.download2.FileUtils;

import java.io.File;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public final class AppInfo {
  public static final AppInfo INSTANCE;
  public String channel;
  public String versionName;
  public boolean launchChecked;
  /**
   * Zero means not read yet, so a lookup that fails or yields 0 is retried on every call.
   */
  public int versionCode;
  /**
   * Written by the mode-0 StartupTask on a background thread.
   */
  public boolean firstOpen;

  static {
    INSTANCE = new AppInfo();
    // The task receives the already built instance and runs asynchronously, so class loading does
    // not wait for the preference reads.
    AppExecutors.background.execute(new StartupTask(INSTANCE, 0));
  }

  /** The same instance under the name the Kotlin callers use. */
  public static final AppInfo instance = INSTANCE;

  /**
   * Passes autoIncrement true, so the result always carries a counter suffix, e.g. song_1 plus the
   * extension returned for the original path, even when the plain name is free.
   */
  public static String uniqueExportPath(String originalPath) {
    File originalFile = new File(originalPath);
    return uniqueFile(AppInfo.getMusicDirectory(), originalFile.getName(),
        FileUtils.getExtension(originalPath), true).getAbsolutePath();
  }

  /**
   * Joins baseName and extension first, e.g. mix and .wav give mix.wav; that path is returned when
   * it is free and autoIncrement is false, otherwise mix_1.wav or the next free number.
   */
  public static String uniqueFilePath(String baseName, String extension, boolean autoIncrement) {
    return uniqueFile(AppInfo.getMusicDirectory(), baseName + extension, extension,
        autoIncrement).getAbsolutePath();
  }

  /**
   * Without autoIncrement the plain name is returned when free; otherwise the text from the last
   * dot on is dropped and _1 through _999 are tried with the extension appended as given, so it
   * must carry its own dot. Example: with a.mp3 and a_1.mp3 present, (a.mp3, .mp3, true) gives
   * a_2.mp3. If all 999 exist, the a_999 path is returned although it exists.
   */
  public static File uniqueFile(File dir, String baseName, String extension,
      boolean autoIncrement) {
    File candidate = new File(dir, baseName);
    if (!autoIncrement && !candidate.exists()) {
      return candidate;
    }
    // A name without a dot is kept whole before the counter is added.
    int lastDotIndex = baseName.lastIndexOf('.');
    if (lastDotIndex >= 0) {
      baseName = baseName.substring(0, lastDotIndex);
    }
    int counter = 1;
    while (counter < 1000) {
      candidate = new File(dir, baseName + "_" + counter + extension);
      if (!candidate.exists()) {
        return candidate;
      }
      counter++;
    }
    return candidate;
  }

  /**
   * Creates the folder on first use.
   */
  public static File getMusicDirectory() {
    File musicDir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_MUSIC), "vocal_remover/");
    if (!musicDir.exists()) {
      musicDir.mkdirs();
    }
    return musicDir;
  }

  /**
   * The value is cached only once it is non-null, so a failed lookup repeats on the next call.
   * The value is read whatever its declared type; when that read throws, it is read again as an int.
   */
  public final String getChannel() {
    // A null context or package manager skips the lookup and leaves the result null.
    if (this.channel == null) {
      Context context = this.getContext();
      PackageManager packageManager = context == null ? null : context.getPackageManager();
      if (packageManager != null) {
        try {
          Context ctx = this.getContext();
          ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
              ctx == null ? null : ctx.getPackageName(), PackageManager.GET_META_DATA);
          Object value = applicationInfo.metaData.get("UMENG_CHANNEL");
          this.channel = value == null ? null : String.valueOf(value);
        } catch (Exception exception) {
          try {
            Context ctx = this.getContext();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                ctx == null ? null : ctx.getPackageName(), PackageManager.GET_META_DATA);
            this.channel = String.valueOf(applicationInfo.metaData.getInt("UMENG_CHANNEL"));
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return this.channel;
  }

  /**
   * Same folder that createTempFilePath writes into and that a StartupTask with a non-zero mode
   * deletes.
   */
  public final File getTempDirectory() {
    File filesDir = this.getContext().getFilesDir();
    File tempDir = new File(filesDir, "/temp/");
    if (!tempDir.exists()) {
      tempDir.mkdirs();
    }
    return tempDir;
  }

  /**
   * Names the file from milliseconds since boot, e.g. 5000 and suffix .wav give
   * files/temp/temp_5000.wav, and creates the temp folder if it is missing.
   */
  public final String createTempFilePath(String suffix) {
    File filesDir = this.getContext().getFilesDir();
    long elapsed = SystemClock.elapsedRealtime();
    File tempFile = new File(filesDir, "/temp/temp_" + elapsed + suffix);
    File parentDir = tempFile.getParentFile();
    if (parentDir != null && !parentDir.exists()) {
      parentDir.mkdirs();
    }
    return tempFile.getAbsolutePath();
  }

  public Context getContext() {
    return App.getContext();
  }

  public final int getVersionCode() {
    // Cached in the field; a missing package manager or unknown package leaves 0, and the next
    // call tries again.
    if (this.versionCode == 0) {
      Context context = this.getContext();
      PackageManager packageManager = context == null ? null : context.getPackageManager();
      if (packageManager == null) {
        this.versionCode = 0;
      } else {
        PackageInfo packageInfo;
        try {
          Context ctx = this.getContext();
          packageInfo = packageManager.getPackageInfo(ctx == null ? null : ctx.getPackageName(), 0);
          this.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
          this.versionCode = 0;
        }
      }
    }
    return this.versionCode;
  }

  public final String getVersionName() {
    // Cached once non-null; a failed lookup returns null and is retried on the next call.
    if (this.versionName == null) {
      Context context = this.getContext();
      PackageManager packageManager = context == null ? null : context.getPackageManager();
      if (packageManager != null) {
        PackageInfo packageInfo;
        try {
          Context ctx = this.getContext();
          packageInfo = packageManager.getPackageInfo(ctx == null ? null : ctx.getPackageName(), 0);
          this.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
          this.versionName = null;
        }
      }
    }
    return this.versionName;
  }
}
