package lg;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import okio.ByteString;

/**
 * Buffered source; the fixed-size readers throw EOFException when too few bytes remain.
 */
public interface f_2 extends x_2, ReadableByteChannel {
    byte[] A();

    InputStream A0();

    boolean B();

    long J() throws EOFException;

    String L(long byteCount);

    boolean X(long offset, ByteString bytes);

    String e0();

    okio.Buffer h();

    byte[] i0(long byteCount) throws EOFException;

    ByteString p(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    int readInt() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);

    void u0(long byteCount) throws EOFException;

    long z0() throws EOFException;
}
