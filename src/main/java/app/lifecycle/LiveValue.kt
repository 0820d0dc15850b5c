package app.lifecycle

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** A value screens observe; [emit] sets it from any thread, [current] reads it. */
class LiveValue<T> : MutableLiveData<T>() {
    fun emit(value: T) = if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)

    fun current(): T? = value
}
