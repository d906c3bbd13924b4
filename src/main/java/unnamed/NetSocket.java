package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A BaseSocket over a TCP socket. A reader thread moves the received bytes into a buffer, so that
 * readHeader can tell without blocking how many bytes are waiting.
 */
public class NetSocket extends BaseSocket {
    private final Socket socket;
    private final OutputStream output;
    /** The received bytes not read yet are buffer[head] to buffer[tail - 1]. */
    private byte[] buffer = new byte[8192];
    private int head;
    private int tail;
    /** Set once the peer has closed the connection or it has failed. */
    private boolean ended;

    public NetSocket(Socket socket) throws IOException {
        this.socket = socket;
        // Turns off Nagle's delay, so small writes go out at once.
        socket.setTcpNoDelay(true);
        InputStream input = socket.getInputStream();
        output = socket.getOutputStream();
        Thread reader = new Thread(() -> receive(input), "NetSocket reader");
        // A daemon thread, so the reader does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    private void receive(InputStream input) {
        byte[] chunk = new byte[8192];
        try {
            // read returns -1 at end of stream, which ends the loop.
            for (int count; (count = input.read(chunk)) > 0;) {
                append(chunk, count);
            }
        } catch (IOException e) {
            // A failed or closed socket ends the bytes as the peer's close does.
        }
        // Setting ended under the lock and notifying wakes a waiting readBytes, which then throws
        // EOFException.
        synchronized (this) {
            ended = true;
            notifyAll();
        }
    }

    private synchronized void append(byte[] chunk, int count) {
        // When the new bytes do not fit after tail, the unread bytes move to the front. A new
        // array twice their total is made only when they still do not fit. Example: with 8192
        // bytes, 8000 waiting and 500 new, the new array holds 17000.
        if (tail + count > buffer.length) {
            int waiting = tail - head;
            byte[] target = waiting + count > buffer.length ? new byte[(waiting + count) * 2] : buffer;
            System.arraycopy(buffer, head, target, 0, waiting);
            buffer = target;
            head = 0;
            tail = waiting;
        }
        System.arraycopy(chunk, 0, buffer, tail, count);
        tail += count;
        // Wakes a readBytes that is waiting for more bytes.
        notifyAll();
    }

    public synchronized boolean isAvailable(int length) {
        return tail - head >= length;
    }

    /**
     * How many bytes can be read now without blocking; -1 once the peer has closed and every byte
     * it sent has been read.
     */
    public synchronized int readHeader() {
        return ended && tail == head ? -1 : tail - head;
    }

    public int readUnsignedByte() throws IOException {
        byte[] value = new byte[1];
        readBytes(value, 0, 1);
        return value[0] & 0xff;
    }

    /**
     * Waits until length bytes have arrived; fails when the connection ends first.
     */
    public synchronized int readBytes(byte[] ptr, int start, int length) throws IOException {
        // This is a loop because wait can wake early and one append may bring fewer bytes than are
        // needed.
        while (tail - head < length) {
            if (ended) {
                throw new EOFException();
            }
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt is turned into an IOException; wait has already cleared the
                // thread's interrupt flag.
                throw new InterruptedIOException();
            }
        }
        System.arraycopy(buffer, head, ptr, start, length);
        head += length;
        return length;
    }

    public void writeBytes(byte[] ptr, int start, int length) throws IOException {
        // Writes go straight to the socket without the lock, so they never wait on the reader
        // thread.
        output.write(ptr, start, length);
    }

    /**
     * Closes the connection: NetCache calls it when it drops the socket and on shutdown.
     */
    public void flush() {
        try {
            // Closing makes the reader's blocked read throw, which sets ended.
            socket.close();
        } catch (IOException e) {
            // Closing can only fail on a socket that is gone already.
        }
    }
}
