// Stand-in for a kotlinx.serialization type under a shrinker's short name (the serialization
// strategy), as the project's kotlinx/serialization/l files name it; the library is not on the
// class path.
package kotlinx.serialization

interface g<T> {
    val descriptor: kotlinx.serialization.descriptors.f

    fun serialize(encoder: kotlinx.serialization.l.f, value: T)
}
