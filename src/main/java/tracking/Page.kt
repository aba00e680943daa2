package tracking

/**
 * Marks an Activity or Fragment as a tracked page: Analytics logs a "page" event under [name] when
 * it starts and stops (activities) or resumes (fragments).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Page(val name: String)
