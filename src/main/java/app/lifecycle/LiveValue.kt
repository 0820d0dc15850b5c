package app.lifecycle

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** An observable value: [emit] a new one from any thread, read the [current] one. */
class LiveValue<T> : MutableLiveData<T>() {
    fun emit(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun current(): T? = value

    /** Tells [observer] of the current value, if there is one, and of each new one until [removeObserver]. */
    fun observe(observer: pa.observable.Observer<T>) = observeForever(observer)
}
