/*
 * Reports fragment page views. For fragments whose class carries the Page annotation, resume and
 * pause are sent through Analytics.track as "page" events with type "fragment", the annotation
 * name and the simple class name. Fragments without the annotation are ignored.
 */
package app.analytics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tracking.Page

internal class FragmentPageTracker(private val analytics: Analytics) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Fragments are reported on resume and pause, while activities use start and stop, so the two
     * kinds carry different status values.
     */
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        // 跟踪Fragment
        val annotation = f::class.java.getAnnotation(Page::class.java) ?: return
        val fragmentName = annotation.name
        val className = f::class.java.simpleName
        analytics.track("page", "name" to fragmentName, "status" to "resume", "type" to "fragment", "class" to className)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        // 跟踪Fragment
        val annotation = f::class.java.getAnnotation(Page::class.java) ?: return
        val fragmentName = annotation.name
        val className = f::class.java.simpleName
        analytics.track("page", "name" to fragmentName, "status" to "pause", "type" to "fragment", "class" to className)
    }
}
