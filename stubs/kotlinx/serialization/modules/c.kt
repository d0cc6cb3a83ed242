// Stand-in for a kotlinx.serialization type under a shrinker's short name (the serializers
// module), as the project's kotlinx/serialization/l files name it; the library is not on the
// class path.
package kotlinx.serialization.modules

interface c
