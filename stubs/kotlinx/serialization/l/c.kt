// Stand-in for a kotlinx.serialization type under a shrinker's short name (the composite
// decoder), as the project's kotlinx/serialization/l files name it; the library is not on the
// class path.
package kotlinx.serialization.l

interface c
