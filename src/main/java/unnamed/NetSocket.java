package unnamed;

import java.io.IOException;
import java.net.Socket;

// TODO(cache helper): a real BaseSocket over TCP.
public class NetSocket extends BaseSocket {
    public NetSocket(Socket socket) throws IOException {
    }

    public boolean isAvailable(int length) throws IOException {
        return false;
    }

    public int readHeader() throws IOException {
        return 0;
    }

    public int readUnsignedByte() throws IOException {
        return 0;
    }

    public int readBytes(byte[] ptr, int start, int length) throws IOException {
        return 0;
    }

    public void writeBytes(byte[] ptr, int start, int length) throws IOException {
    }

    public void flush() {
    }
}
