/*
 * Runs NetCache against an UpdateServer on a loopback port that serves group files from a
 * temporary folder. Where a test must read the bytes the client writes, it uses a bare
 * ServerSocket instead. Archives ask NetCache for their index and groups. connect hands NetCache a
 * socket, and pump drives process() until a condition holds or process() fails, after which a test
 * can reconnect. The tests cover downloading through the index table, a CRC mismatch that changes
 * the xor key, requeuing requests in flight when the connection drops, index reservation, and
 * ArchiveLoader completion.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.UpdateServer;

/**
 * NetCache against the stand-in update server on a loopback port, joined as the client joins it.
 */
class NetCacheTest {
    @TempDir
    Path cacheDir;
    UpdateServer server;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which getPort() reads back.
        server = new UpdateServer(0, cacheDir.toFile());
        server.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        server.close();
    }

    /** Writes group bytes (a group of one file) to the stand-in's folder and returns them. */
    private byte[] put(int archive, int group, byte[] file) throws IOException {
        // The file is wrapped as a one-file group, so Archive.getFile(group, 0) must give back the
        // original bytes.
        byte[] data = CacheFixtures.group(file);
        Files.createDirectories(cacheDir.resolve(Integer.toString(archive)));
        Files.write(cacheDir.resolve(archive + "/" + group), data);
        return data;
    }

    private static byte[] file(int length, int seed) {
        byte[] file = new byte[length];
        for (int i = 0; i < length; i++) {
            // The byte pattern differs with seed, so a wrong or stale group shows up as a
            // mismatch.
            file[i] = (byte) (i * 31 + seed);
        }
        return file;
    }

    private static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        // The CRC is taken over the container-wrapped bytes, then narrowed to int to fit the
        // four-byte writeInt in the index.
        crc.update(CacheFixtures.container(data));
        return (int) crc.getValue();
    }

    /** An archive given the index that lists one group with that CRC; cache is asked for the group. */
    private static Archive indexed(NetCache cache, int id, int group, int crc) {
        Archive archive = new Archive(cache, id, false);
        // The index body is a group count of 1, then the group id as a short and its CRC as an
        // int.
        archive.onGroupReceived(id, CacheFixtures.container(CacheFixtures.bytes(out -> {
            out.writeShort(1);
            out.writeShort(group);
            out.writeInt(crc);
        })), true, true);
        return archive;
    }

    private static void connect(NetCache cache, int port, boolean enabled) throws IOException {
        // enabled picks the first packet sent on connect: 2 when true and 3 when false, as the
        // packets read in the tests below show.
        cache.connect(new NetSocket(new Socket(InetAddress.getLoopbackAddress(), port)), enabled);
    }

    /** Runs process() as the client's cycle does until done holds (true) or process() fails (false). */
    private static boolean pump(NetCache cache, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails the test after ten seconds rather than looping forever.
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            if (!cache.process()) {
                return false;
            }
            Thread.sleep(1);
        }
        return true;
    }

    private static byte[] packets(Socket peer, int count) throws IOException {
        // Each request packet is four bytes, so count packets are read in full, blocking until
        // they arrive.
        byte[] bytes = new byte[count * 4];
        new DataInputStream(peer.getInputStream()).readFully(bytes);
        return bytes;
    }

    @Test
    void downloadsTheGroupsOfTwoArchivesThroughTheTable() throws Exception {
        put(3, 0, file(10, 1));
        put(3, 1, file(1300, 2));
        put(5, 0, file(40, 3));
        put(5, 2, file(7, 4));
        NetCache cache = new NetCache();
        Archive three = new Archive(cache, 3, false);
        Archive five = new Archive(cache, 5, false);
        // Both archives ask for their index first. The groups each index lists are fetched
        // afterwards, so the pump waits for both indexes and an empty queue.
        cache.request(three, three.index);
        cache.request(five, five.index);
        connect(cache, server.getPort(), false);

        assertTrue(pump(cache, () -> three.isIndexLoaded() && five.isIndexLoaded()
                && cache.pendingCount(true, true) == 0));
        assertArrayEquals(file(10, 1), three.getFile(0, 0));
        assertArrayEquals(file(1300, 2), three.getFile(1, 0));
        assertArrayEquals(file(40, 3), five.getFile(0, 0));
        assertArrayEquals(file(7, 4), five.getFile(2, 0));
        // Groups 0 and 2 give a count of 3, one past the highest id, and group 1 is absent.
        assertEquals(3, five.getGroupCount());
        assertFalse(five.hasGroup(1));
        assertEquals(0, cache.errorCount + cache.ioErrorCount);
    }

    @Test
    void crcMismatchChangesTheXorKeyThatTheNextConnectSends() throws Exception {
        // The server holds the seed 5 bytes, while the index records the CRC of the seed 6 bytes.
        put(3, 0, file(600, 5));
        byte[] fixed = CacheFixtures.group(file(600, 6));
        NetCache cache = new NetCache();
        Archive archive = indexed(cache, 3, 0, crc(fixed));
        connect(cache, server.getPort(), false);

        // The mismatch makes process() fail: one error, a nonzero xor key and no group loaded.
        assertFalse(pump(cache, () -> false));
        assertEquals(1, cache.errorCount);
        assertNotEquals(0, cache.xorKey);
        assertFalse(archive.isGroupLoaded(0));

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(cache, listener.getLocalPort(), true);
            Socket peer = listener.accept();
            // The next connect sends packet 2, 0, 0, 0 and then 4 followed by the new xor key.
            assertArrayEquals(new byte[] {2, 0, 0, 0, 4, cache.xorKey, 0, 0}, packets(peer, 2));
            cache.shutdown();
            // shutdown closes the connection, so the peer reads end of stream.
            assertEquals(-1, peer.getInputStream().read());
        }

        // With the right bytes in place the retry succeeds, and errorCount is back to 0.
        put(3, 0, file(600, 6));
        connect(cache, server.getPort(), false);
        assertTrue(pump(cache, () -> archive.isGroupLoaded(0)));
        assertArrayEquals(file(600, 6), archive.getFile(0, 0));
        assertEquals(0, cache.errorCount);
    }

    @Test
    void requeuesWhatWasInFlightWhenTheServerDrops() throws Exception {
        byte[] urgent = put(3, 0, file(20, 7));
        byte[] idle = put(5, 0, file(30, 8));
        NetCache cache = new NetCache();
        Archive first = indexed(cache, 3, 0, crc(urgent));
        // Its index came through another NetCache, so that this one asks for the group only idle.
        Archive second = indexed(new NetCache(), 5, 0, crc(idle));
        // The idle request for archive 5 group 0 is queued by hand, with the CRC from its index.
        cache.enqueue(second, 5, 0, crc(idle), (byte) 0, false);
        assertEquals(1, cache.pendingCount(true, true));

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(cache, listener.getLocalPort(), false);
            Socket peer = listener.accept();
            assertTrue(cache.process());
            // After the opening 3, 0, 0, 0 comes the request for archive 3 group 0, led by 1, and
            // the one for archive 5 group 0, led by 0. That matches one urgent and one idle
            // request in flight.
            assertArrayEquals(new byte[] {3, 0, 0, 0, 1, 3, 0, 0, 0, 5, 0, 0}, packets(peer, 3));
            assertEquals(1, cache.activeUrgentCount);
            assertEquals(1, cache.activeIdleCount);
            // Closing the peer makes the next process() fail with one I/O error.
            peer.close();
            assertFalse(pump(cache, () -> false));
            assertEquals(1, cache.ioErrorCount);
        }

        connect(cache, server.getPort(), false);
        // After reconnecting, both groups arrive and every queue and in-flight count is zero, so
        // the dropped requests were asked for again.
        assertTrue(pump(cache, () -> first.isGroupLoaded(0) && second.isGroupLoaded(0)));
        assertEquals(0, cache.pendingCount(true, true) + cache.idleCount + cache.activeIdleCount);
    }

    @Test
    void reservesArchivesByPriorityUntilTheTableArrives() throws Exception {
        put(3, 0, file(5, 9));
        NetCache cache = new NetCache();
        Archive required = new Archive(cache, 3, false);
        Archive optional = new Archive(cache, 10, true);
        cache.request(required, 3);
        cache.request(optional, 10);
        // Index slots 3 and 10 are already taken by archives with the other priority flag, so
        // these requests throw.
        assertThrows(RuntimeException.class, () -> cache.request(new Archive(cache, 4, true), 3));
        assertThrows(RuntimeException.class, () -> cache.request(new Archive(cache, 11, false), 10));
        connect(cache, server.getPort(), false);

        assertTrue(pump(cache, () -> required.isGroupLoaded(0) && optional.isIndexLoaded()));
        // Archive 10 loads an index with no groups; no files were put for it.
        assertEquals(0, optional.getGroupCount());
        // Even after the table has arrived, a new request for archive 9 throws.
        assertThrows(RuntimeException.class, () -> cache.request(new Archive(cache, 9, false), 9));
    }

    @Test
    void archiveLoaderIsLoadedOnceEveryListedGroupHasArrived() {
        Archive archive = new Archive(new NetCache(), 3, false);
        // This index lists two groups, 0 and 2, each with a CRC field of 0.
        archive.onGroupReceived(3, CacheFixtures.container(CacheFixtures.bytes(out -> {
            out.writeShort(2);
            out.writeShort(0);
            out.writeInt(0);
            out.writeShort(2);
            out.writeInt(0);
        })), true, true);
        // The loader is made after the index and before any group arrives.
        ArchiveLoader loader = new ArchiveLoader(archive, "3");
        archive.onGroupReceived(2, CacheFixtures.container(CacheFixtures.group()), false, true);
        // Group 2 alone is not enough; the loader reports loaded only once group 0 arrives as
        // well.
        assertFalse(loader.isLoaded());
        archive.onGroupReceived(0, CacheFixtures.container(CacheFixtures.group()), false, true);
        assertTrue(loader.isLoaded());
    }
}
