// Stand-in for the game's update server (see the class comment); not part of the client.
package standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stands in for the game's update server. It serves a cache folder, where file cacheDir/A/G holds
 * group G of archive A as it is, over the loopback in the protocol NetCache speaks. A request is
 * 4 bytes: opcode 0 (idle) or 1 (urgent) with A << 16 | G in 24 bits, 2 or 3 (control, nothing
 * to answer), or 4 with a key that every byte sent after it is xored with. The answer is A
 * (1 byte), G (2 bytes) and the group's container (compression 0, 4-byte length, data), cut into
 * 512-byte blocks with 0xFF before each block after the first. Archive 255 holds what is built
 * from the folder: group A is archive A's index (the group count, then each G and its
 * container's CRC32), and group 255 the table of every archive from 0 to the highest folder
 * (its index container's CRC32 and its version, the newest modification time in seconds, 4 bytes
 * each; an archive without a folder is empty).
 */
public final class UpdateServer {
    private final ServerSocket server;
    private final File cacheDir;

    /**
     * Listens on the loopback at port (0 for any free port).
     */
    public UpdateServer(int port, File cacheDir) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.cacheDir = cacheDir;
    }

    /**
     * Args: the port and the cache folder.
     */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Serving " + args[1] + " on port " + server.getPort());
    }

    /**
     * Accepts connections and serves each on its own thread.
     */
    public void start() {
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "update server connection");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "update server").start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /**
     * Answers the requests in their order until the client closes the connection or asks for a
     * group that the folder lacks.
     */
    private void serve(Socket socket) {
        try (socket) {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            int key = 0;
            while (true) {
                int opcode = in.readUnsignedByte();
                int archive = in.readUnsignedByte();
                int group = in.readUnsignedShort();
                if (opcode == 0 || opcode == 1) {
                    byte[] container = container(archive == 255 ? group == 255 ? table() : index(group)
                            : Files.readAllBytes(new File(folder(archive), Integer.toString(group)).toPath()));
                    byte[] response = ByteBuffer.allocate(3 + container.length).put((byte) archive)
                            .putShort((short) group).put(container).array();
                    for (int i = 0; i < response.length; i++) {
                        if (i >= 512 && (i - 512) % 511 == 0) {
                            out.write(0xff ^ key);
                        }
                        out.write(response[i] ^ key);
                    }
                } else if (opcode == 4) {
                    key = archive;
                }
                if (in.available() == 0) {
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the connection ends
        }
    }

    private byte[] table() throws IOException {
        int[] archives = ids(cacheDir);
        int count = archives.length == 0 ? 0 : archives[archives.length - 1] + 1;
        ByteBuffer table = ByteBuffer.allocate(count * 8);
        for (int archive = 0; archive < count; archive++) {
            File folder = folder(archive);
            long newest = folder.lastModified();
            for (int group : ids(folder)) {
                newest = Math.max(newest, new File(folder, Integer.toString(group)).lastModified());
            }
            table.putInt(crc(container(index(archive)))).putInt((int) (newest / 1000));
        }
        return table.array();
    }

    private byte[] index(int archive) throws IOException {
        File folder = folder(archive);
        int[] groups = ids(folder);
        ByteBuffer index = ByteBuffer.allocate(2 + groups.length * 6).putShort((short) groups.length);
        for (int group : groups) {
            byte[] data = Files.readAllBytes(new File(folder, Integer.toString(group)).toPath());
            index.putShort((short) group).putInt(crc(container(data)));
        }
        return index.array();
    }

    private File folder(int archive) {
        return new File(cacheDir, Integer.toString(archive));
    }

    /**
     * The numeric names in the folder, in order; none when it is missing.
     */
    private static int[] ids(File folder) {
        String[] names = folder.list();
        if (names == null) {
            return new int[0];
        }
        return Arrays.stream(names).filter(name -> name.matches("\\d+")).mapToInt(Integer::parseInt).sorted()
                .toArray();
    }

    private static byte[] container(byte[] data) {
        return ByteBuffer.allocate(5 + data.length).put((byte) 0).putInt(data.length).put(data).array();
    }

    private static int crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return (int) crc.getValue();
    }
}
