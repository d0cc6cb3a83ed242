package kotlinx.serialization.l

interface e {
    fun e(): Boolean
    fun D(): Byte
    fun E(): Short
    fun f(): Char
    fun j(): Int
    fun r(): Long
    fun F(): Float
    fun H(): Double
    fun n(): String
    fun z(descriptor: kotlinx.serialization.descriptors.f): e
    fun g(enumDescriptor: kotlinx.serialization.descriptors.f): Int
    fun u(): Boolean
    /**
     * The return type is Nothing?, so the only value this can yield is null.
     */
    fun l(): Nothing?

    fun <T> C(deserializer: kotlinx.serialization.a<T>): T =
        deserializer.deserialize(this)

    fun c(descriptor: kotlinx.serialization.descriptors.f): c
}
