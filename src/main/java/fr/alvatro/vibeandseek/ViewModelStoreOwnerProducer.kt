package fr.alvatro.vibeandseek

class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> androidx.lifecycle.ViewModelStoreOwner
) : () -> androidx.lifecycle.ViewModelStoreOwner {
    /**
     * Calls the wrapped producer on every invocation; nothing is cached here.
     */
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner = ownerProducer()
}
