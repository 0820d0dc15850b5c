/*
 * Creates a DynamicViewModel with the given type when the requested class is DynamicViewModel or
 * one of its supertypes; any other class throws IllegalArgumentException.
 */
package app.dynamic.holder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val type: Int) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DynamicViewModel::class.java)) {
            return DynamicViewModel(type) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
