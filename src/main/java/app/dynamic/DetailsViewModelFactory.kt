package app.dynamic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the details page's model for the post [dynamicId]. */
class DetailsViewModelFactory(private val dynamicId: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DynamicDetailsViewModel(dynamicId) as T
}
