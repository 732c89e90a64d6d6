// Stands in for an unknown bundled SDK's obfuscated log listener.
package e.f.a.h;

public interface d_2 {
    void a(int priority, String message);
}
