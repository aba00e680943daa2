package audio.util

/** Whether the user has the pro features (a confirmed purchase). */
object ProStatus {
    @JvmStatic
    fun isPro(): Boolean = AppSdkCore.isPro()
}
