package app.prefs

/**
 * Lazy holder that runs creator at most once and drops it afterwards.
 */
class LazyValue<T>(creator: () -> T) {
    @Volatile
    private var value: T? = null
    private var creator: (() -> T)? = creator

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        // The volatile read skips the lock once a value is cached.
        value?.let {
            return it
        }

        return synchronized(this) {
            // A cleared creator means the value, even a null one, is already cached.
            if (creator == null) return value as T
            value ?: creator!!.invoke().also {
                value = it
                creator = null
            }
        }
    }
}
