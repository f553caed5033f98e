package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 读取流里面的数据
 */
public class LineReader implements Closeable {
    // 输入流
    public final InputStream source;

    // 编码格式
    public final Charset charset;
    // 放置数据的缓存区
    public byte[] buf;

    // 表示数据读取完毕
    private static final int EOF = -1;

    // buf中的pos，跟end构成了一段bytes
    public int pos;
    // 有多少个字节，数值不固定。-1的话表示真正的数据结束了
    public int end;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    public LineReader(InputStream in, int capacity, Charset charset) {
        // A null stream or charset causes a NullPointerException, because throw null throws one.
        if (in == null || charset == null) {
            throw null;
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(java.nio.charset.StandardCharsets.US_ASCII)) { // Only support this encoding
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.source = in;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    @Override
    public void close() throws IOException {
        // Setting buf to null marks the reader as closed, so a second close leaves the stream
        // untouched.
        synchronized (source) {
            if (buf != null) {
                buf = null;
                source.close();
            }
        }
    }

    public final void fillBuffer() throws IOException {
        // At end of stream this throws EOFException instead of returning. pos and end keep their
        // old values.
        int result = source.read(buf, 0, buf.length);
        if (result == EOF) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    public boolean isEof() {
        return this.end == EOF;
    }

    /**
     * 读取数据成字符串
     */
    public String readLine() throws IOException {
        synchronized (source) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            //
            //  从字节流里面读取数据放到缓冲区里面去
            if (pos >= end) {
                this.fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successfully found.
            //
            // 把buf的byte数组读成一个string
            for (int i = pos; i != end; ++i) {
                // buf[pos] == '\n'
                if (buf[i] == (byte) 0x0A) {
                    // A CR directly before the LF is dropped. For buffer "ab\r\ncd" with pos 0,
                    // the LF is at 3, lineEnd is 2, the result is "ab", and pos moves to 4.
                    int lineEnd = (i != pos && buf[i - 1] == (byte) 0x0D) ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // This strips a CR left at the end of the collected bytes, which happens when
                    // the CR and LF land in different buffer fills.
                    int length = (count > 0 && buf[count - 1] == (byte) 0x0D) ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            // The loop keeps appending whole buffers until an LF arrives. A final line with no LF
            // ends in EOFException, and isEof then reports true.
            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = EOF;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successfully found.
                for (int i = pos; i != end; ++i) {
                    // buf[pos] == '\n'
                    if (buf[i] == (byte) 0x0A) {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
