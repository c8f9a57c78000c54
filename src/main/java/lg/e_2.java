package lg;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;

/**
 * Buffered sink; each writer returns the sink so calls can be chained.
 */
public interface e_2 extends v_2, WritableByteChannel {
    e_2 C(int value);

    e_2 I();

    e_2 T(String string);

    e_2 Y(byte[] source, int offset, int byteCount);

    e_2 b0(long value);

    @Override
    void flush();

    okio.Buffer h();

    e_2 m0(byte[] source);

    e_2 o0(ByteString byteString);

    e_2 u(int value);

    e_2 w0(long value);

    e_2 y(int value);
}
