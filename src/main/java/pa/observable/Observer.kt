package pa.observable

/** Told of each new value of the [app.lifecycle.LiveValue] it observes, until it is removed. */
fun interface Observer<T> : androidx.lifecycle.Observer<T>
