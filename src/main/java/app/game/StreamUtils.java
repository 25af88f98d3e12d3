/*
 * Copies an input stream to an output stream one chunk at a time until read returns -1, and
 * returns the number of bytes copied; neither stream is flushed or closed.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils
{
    public static long copy(InputStream from, OutputStream to)
            throws IOException
    {
        byte[] buf = new byte[4096];
        int r;
        long total = 0L;
        while (-1 != (r = from.read(buf)))
        {
            to.write(buf, 0, r);
            total += r;
        }

        return total;
    }

    /**
     * buf must be longer than zero, since a zero-length read returns 0 and never -1.
     */
    public static long copyWithBuffer(InputStream from, OutputStream to, byte[] buf)
            throws IOException
    {
        int r;
        long total = 0L;
        while (-1 != (r = from.read(buf)))
        {
            to.write(buf, 0, r);
            total += r;
        }

        return total;
    }

}
