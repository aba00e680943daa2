/*
 * Tracks whether the app holds the media read permissions for audio and video and publishes each
 * result through LiveData. The no-argument constructor creates the LiveData holders and checks
 * both permissions at once. The other constructor puts a context, a name and a database callback
 * into the same fields, so the refresh methods work only on instances from the first constructor.
 * The companion chooses the permission set by SDK level and builds an intent that opens the app's
 * settings or store details page.
 */
package app.media2

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback
import app.chord.view.PermissionHelper
import app.rom.HuaweiStore
import app.rom.RomDetector
import app.rom.RomInfo
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App

class PermissionChecker {

    @JvmField var audioGranted: Boolean = false
    @JvmField val audioLiveData: Any?

    @JvmField var videoGranted: Boolean = false
    @JvmField val videoLiveData: Any?

    @JvmField val state: Any?

    constructor() {
        state = MutableLiveData<Any>()
        audioLiveData = MutableLiveData<Boolean>()
        videoLiveData = MutableLiveData<Boolean>()
        refreshAudioPermission()
        refreshVideoPermission()
    }

    /**
     * This constructor puts values of other types into the LiveData slots, so calling a refresh
     * method on the resulting instance fails its cast.
     */
    constructor(context: Context, name: String?, callback: Callback, audioGranted: Boolean, videoGranted: Boolean) {
        audioLiveData = context
        videoLiveData = name
        state = callback
        this.audioGranted = audioGranted
        this.videoGranted = videoGranted
    }

    companion object {

        @JvmStatic
        fun audioPermissions(): Array<String> {
            // API 33 and above use the granular READ_MEDIA_AUDIO permission; older releases need
            // both legacy storage permissions.
            return if (android.os.Build.VERSION.SDK_INT >= 33) {
                arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }




        @JvmStatic
        fun videoPermissions(): Array<String> =
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                arrayOf(android.Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        /**
         * Returns the store's details intent when the store is not a [HuaweiStore] and the intent resolves,
         * otherwise the intent from [PermissionHelper.appDetailsIntent].
         */
        @JvmStatic
        fun getSettingsIntent(context: Context): Intent {
            val store = RomDetector.store
            return if (store is HuaweiStore) {
                PermissionHelper.appDetailsIntent(context)
            } else {
                // buildDetailsIntent is called twice, once to test whether the intent resolves and
                // once to build the intent that is returned.
                if (RomInfo.canResolve(context, store.buildDetailsIntent(context))) store.buildDetailsIntent(context)
                else PermissionHelper.appDetailsIntent(context)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun refreshAudioPermission() {
        // The field is updated at once, while postValue delivers the value to observers later on
        // the main thread, so audioGranted is already current before any observer runs.
        audioGranted = PermissionHelper.hasAllPermissions(App.getContext(), audioPermissions())
        (audioLiveData as MutableLiveData<Boolean>).postValue(audioGranted)
    }

    @Suppress("UNCHECKED_CAST")
    fun refreshVideoPermission() {
        // Follows the same order as the audio refresh, with the video permission set.
        videoGranted = PermissionHelper.hasAllPermissions(App.getContext(), videoPermissions())
        (videoLiveData as MutableLiveData<Boolean>).postValue(videoGranted)
    }

}
