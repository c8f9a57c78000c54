package lg;

import java.io.Closeable;
import java.io.IOException;

/**
 * Source that reads into an okio.Buffer via n0.
 */
public interface x_2 extends Closeable {
    @Override
    void close() throws IOException;

    okio.Timeout i();

    long n0(okio.Buffer sink, long byteCount);
}
