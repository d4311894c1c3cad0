package fr.alvatro.vibeandseek

import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val owner: Lazy<androidx.lifecycle.ViewModelStoreOwner>
) : () -> ViewModelStore {
    /**
     * Reading owner.value initialises the Lazy on the first call, not at construction.
     */
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
