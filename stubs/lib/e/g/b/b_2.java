// Stands in for an unknown bundled SDK's obfuscated log listener hub.
package e.g.b;

import e.f.a.h.d_2;

public class b_2 {

    public static final b_2 b = new b_2();

    private d_2 listener;

    public void a(d_2 listener) {
        this.listener = listener;
    }

    public void log(int priority, String message) {
        d_2 current = listener;
        if (current != null) {
            current.a(priority, message);
        }
    }
}
