// Stand-in for a kotlinx.serialization type under a shrinker's short name (a serial descriptor,
// c() telling whether it is nullable), as the project's kotlinx/serialization/l files name it;
// the library is not on the class path.
package kotlinx.serialization.descriptors

interface f {
    fun c(): Boolean
}
