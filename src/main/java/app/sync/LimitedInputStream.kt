package app.sync

import java.io.InputStream

/**
 * InputStream wrapper that limits the number of bytes that can be read.
 *
 * Prevents reading beyond the specified byte count, also when skipping.
 *
 * **Thread Safety:** Not thread-safe. Use from single thread only.
 *
 * @param wrappedStream The underlying input stream
 * @param remainingBytes Maximum number of bytes that can still be read
 */
class LimitedInputStream(
    val wrappedStream: InputStream,
    var remainingBytes: Long
) : InputStream() {

    override fun read(): Int {
        // Check if we've reached the limit before attempting to read
        if (remainingBytes <= 0) {
            return -1
        }

        val byte = wrappedStream.read()
        if (byte >= 0) {
            // Successfully read a byte, so decrement after the fact
            // This ensures remainingBytes can never go negative
            remainingBytes--
        }
        return byte
    }

    /**
     * A zero-length request returns 0 even at the limit, as the InputStream contract requires.
     */
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Handle zero-length requests immediately
        if (length == 0) return 0

        // Check if limit already reached
        if (remainingBytes <= 0) {
            return -1
        }

        // Calculate actual bytes to read, ensuring we never exceed the limit
        // coerceAtMost(remainingBytes) guarantees: bytesToRead <= remainingBytes
        // and bytesToRead <= length
        // Therefore, bytesToRead <= remainingBytes, so no underflow is possible
        val bytesToRead = length.toLong().coerceAtMost(remainingBytes).toInt()

        val bytesRead = wrappedStream.read(buffer, offset, bytesToRead)

        // Only decrement after successful read
        if (bytesRead > 0) {
            // Safe: bytesRead <= bytesToRead <= remainingBytes
            remainingBytes -= bytesRead
        }

        return bytesRead
    }

    override fun available(): Int {
        // Never reports more than remains. The lower clamp covers a negative starting
        // remainingBytes.
        return wrappedStream.available().toLong().coerceAtMost(remainingBytes).coerceAtLeast(0L).toInt()
    }

    /**
     * Closing this stream also closes the wrapped one.
     */
    override fun close() {
        wrappedStream.close()
    }

    override fun skip(n: Long): Long {
        // Ensure we don't skip more than remaining bytes, nor a negative amount
        val bytesToSkip = n.coerceAtMost(remainingBytes).coerceAtLeast(0L)
        val skipped = wrappedStream.skip(bytesToSkip)

        // The wrapped stream may skip fewer bytes than asked, so only the actual count is
        // subtracted.
        remainingBytes -= skipped

        return skipped
    }
}
