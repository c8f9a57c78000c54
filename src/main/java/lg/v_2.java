package lg;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Sink that accepts bytes taken from an okio.Buffer.
 */
public interface v_2 extends Closeable, Flushable {
    void D(okio.Buffer source, long byteCount);

    @Override
    void close();

    @Override
    void flush();

    okio.Timeout i();
}
