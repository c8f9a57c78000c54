package lg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that forward unchanged to n_2 or o_2.
 */
public abstract class m_2 {
    public static final v_2 a(File file) {
        return n_2.b(file);
    }

    public static final v_2 b() {
        return o_2.a();
    }

    public static final e_2 c(v_2 sink) {
        return o_2.b(sink);
    }

    public static final f_2 d(x_2 source) {
        return o_2.c(source);
    }

    public static final boolean e(AssertionError error) {
        return n_2.c(error);
    }

    public static final v_2 f(File file, boolean append) {
        return n_2.d(file, append);
    }

    public static final v_2 g(OutputStream stream) {
        return n_2.e(stream);
    }

    public static final v_2 h(Socket socket) throws IOException {
        return n_2.f(socket);
    }

    /**
     * The mask and marker arguments are passed through untouched.
     */
    public static v_2 i(File file, boolean append, int mask, Object marker) {
        return n_2.g(file, append, mask, marker);
    }

    public static final x_2 j(File file) throws FileNotFoundException {
        return n_2.h(file);
    }

    public static final x_2 k(InputStream stream) {
        return n_2.i(stream);
    }

    public static final x_2 l(Socket socket) throws IOException {
        return n_2.j(socket);
    }
}
