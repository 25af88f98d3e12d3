package com.quanerex.scrabble.util.gamehistory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * General IO stream manipulation utilities.
 *
 */
public class IOUtils {
    /**
     * The default buffer size used for copying.
     */
    public static final int BUFFER_SIZE = 1024 * 4;
    /**
     * InputStream.read returns -1 only at the end of the stream.
     */
    private static final int EOF = -1;


    /**
     * Copy bytes from an <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p>
     * Large streams (over 2GB) will return a bytes copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of bytes cannot be returned as an int. For large streams
     * use the <code>copyLarge(InputStream, OutputStream)</code> method.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>OutputStream</code> to write to
     *
     * @return the number of bytes copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws IOException
     *             In case of an I/O problem
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // The count is a long, so it cannot overflow. Beyond Integer.MAX_VALUE bytes only the
        // return value is -1; all the data has still been copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }


    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>OutputStream</code> to write to
     *
     * @return the number of bytes copied
     * @throws IOException
     *             In case of an I/O problem
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        // Allocates a fresh 4096-byte buffer on every call.
        return copyLarge(input, output, new byte[BUFFER_SIZE]);
    }


    /**
     * Get the contents of an <code>InputStream</code> as a byte[].
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @return the requested byte array
     *
     * @throws NullPointerException
     *             if the input is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        // The whole stream is held in memory. The -1 that copy() returns for very large streams is
        // ignored here.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        // Flush the output stream before we take its content.
        output.flush();
        return output.toByteArray();
    }
    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method uses the provided buffer, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>OutputStream</code> to write to
     * @param buffer
     *            the buffer to be used for the copy operation
     * @return the number of bytes copied
     * @throws IOException
     *             In case of an I/O problem
     */
    public static long copyLarge(InputStream input, OutputStream output,
                                 byte[] buffer) throws IOException {
        // Reads until the input ends and closes neither stream; the caller owns both. The buffer
        // must be non-empty, because read on a zero-length array returns 0 and never -1.
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            // Only the n bytes just read are written, since a short read fills only part of the
            // buffer.
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
