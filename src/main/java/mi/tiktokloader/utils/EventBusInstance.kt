/*
 * Wraps one Guava EventBus in a lazily created shared instance; posted events reach the @Subscribe
 * methods of registered objects synchronously on the posting thread.
 */
package mi.tiktokloader.utils

import com.google.common.eventbus.EventBus

class EventBusInstance {

    private val eventBus = EventBus()

    fun post(event: Any) = eventBus.post(event)

    fun register(obj: Any) = eventBus.register(obj)

    fun unregister(obj: Any) = eventBus.unregister(obj)

    companion object {
        val instance: EventBusInstance by lazy { EventBusInstance() }
    }
}
