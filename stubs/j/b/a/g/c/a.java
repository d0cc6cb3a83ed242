// Stand-in for a permission helper's callback, of a library that is unknown (so its short names
// stay): a(granted) when every permission asked was granted; c(granted) for those granted when
// some were not; b(permission) for one denied that may be asked again; d(permission) for one
// denied for good ("don't ask again").
package j.b.a.g.c;

public interface a {
    void a(String[] permissions);

    void b(String permission);

    void c(String[] permissions);

    void d(String permission);
}
