package kotlinx.serialization.l

import kotlinx.serialization.g

interface f {
    fun f()
    fun l(value: Boolean)
    fun k(value: Byte)
    fun j(value: Short)
    fun y(value: Int)
    fun D(value: Long)
    fun o(value: Float)
    fun i(value: Double)
    fun p(value: Char)
    fun G(value: String)
    fun v(enumDescriptor: kotlinx.serialization.descriptors.f, index: Int)
    fun z(descriptor: kotlinx.serialization.descriptors.f): f
    fun q() {}

    fun <T : Any?> e(serializer: g<T>, value: T) {
        serializer.serialize(this, value)
    }

    /**
     * When c() on the descriptor is true, the value, null or not, goes straight to the serializer.
     * Otherwise null becomes f(), and a non-null value is preceded by q().
     */
    fun <T : Any> c(serializer: g<T>, value: T?) {
        if (serializer.descriptor.c()) {
            @Suppress("UNCHECKED_CAST")
            e(serializer as g<T?>, value)
            return
        }
        if (value == null) {
            f()
        } else {
            q()
            e(serializer, value)
        }
    }

    fun c(descriptor: kotlinx.serialization.descriptors.f): d

    /**
     * By default the size is ignored and this is the same as c.
     */
    fun u(descriptor: kotlinx.serialization.descriptors.f, collectionSize: Int): d =
        c(descriptor)

    fun a(): kotlinx.serialization.modules.c
}
