package lg;

import java.io.Closeable;
import java.io.IOException;

/**
 * Source that reads into a d_2 buffer via n0.
 */
public interface x_2 extends Closeable {
    @Override
    void close() throws IOException;

    y_2 i();

    long n0(d_2 sink, long byteCount);
}
