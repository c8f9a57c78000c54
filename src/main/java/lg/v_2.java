package lg;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Sink that accepts bytes taken from a d_2 buffer.
 */
public interface v_2 extends Closeable, Flushable {
    void D(d_2 source, long byteCount);

    @Override
    void close();

    @Override
    void flush();

    y_2 i();
}
