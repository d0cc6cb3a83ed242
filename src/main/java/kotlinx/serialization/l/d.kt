package kotlinx.serialization.l

import kotlinx.serialization.g

interface d {
    /**
     * Defaults to true, so every element is written unless an implementation overrides this check.
     */
    fun w(descriptor: kotlinx.serialization.descriptors.f, i: Int): Boolean = true
    fun g(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Byte)
    fun F(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Char)
    fun C(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Double)
    fun n(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Float)
    fun r(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Int)
    fun E(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Long)
    fun B(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Short)
    fun s(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: Boolean)
    fun t(descriptor: kotlinx.serialization.descriptors.f, index: Int, value: String)
    fun h(descriptor: kotlinx.serialization.descriptors.f, index: Int): f
    fun <T : Any?> A(descriptor: kotlinx.serialization.descriptors.f, index: Int, serializer: g<T>, value: T)
    /**
     * Unlike A, the value here may be null even though T itself is non-null.
     */
    fun <T : Any> m(
        descriptor: kotlinx.serialization.descriptors.f,
        index: Int,
        serializer: g<T>,
        value: T?
    )

    /**
     * Takes the same descriptor as the element calls above.
     */
    fun b(descriptor: kotlinx.serialization.descriptors.f)
}
