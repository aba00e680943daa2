/*
 * Runs one of two startup jobs for an AppInfo, chosen by mode: mode 0 decides firstOpen from
 * stored timestamps, and any other mode deletes the app's temp folder.
 */
package app.media2;

import android.content.SharedPreferences;
import android.os.SystemClock;

import app.download2.FileUtils;

import audio.util.AppUtils;

import java.io.File;

public final class StartupTask implements Runnable  {

  public final int mode;

  public final AppInfo owner;

  public StartupTask(AppInfo owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        SharedPreferences startPrefs = AppUtils.getPrefs();
        // Missing preferences read as 0, meaning no launch has been recorded.
        long firstOpenSt = startPrefs != null ? startPrefs.getLong("k_first_open_st", 0L) : 0L;
        owner.firstOpen = firstOpenSt == 0L;
        // For the huawei channel firstOpen also holds within three hours (10,800,000 ms) of the
        // first stored boot-clock time, unless a reboot has reset that clock below it.
        if ("huawei".equals(owner.getChannel())) {
          SharedPreferences preferences = AppUtils.getPrefs();
          long lastTime = preferences != null ? preferences.getLong("k_first_open_ert", 0L) : 0L;
          long elapsedRealtime = SystemClock.elapsedRealtime();
          if (lastTime == 0L) {
            owner.firstOpen = true;
            AppUtils.saveLong("k_first_open_ert", elapsedRealtime);
          } else if (elapsedRealtime > lastTime
              && elapsedRealtime - lastTime < 3L * 3600000L) {
            owner.firstOpen = true;
          }
        }
        // Stored only once, so later launches read it back and firstOpen turns false.
        if (firstOpenSt == 0L) {
          AppUtils.saveLong("k_first_open_st", System.currentTimeMillis());
        }
        break;
      default:
        File tempDirectory = owner.getTempDirectory();
        if (tempDirectory.exists()) {
          FileUtils.delete(tempDirectory);
        }
    }
  }
}
