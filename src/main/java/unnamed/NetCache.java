/*
 * Downloads archive groups over a socket using two request classes, each allowed at most 200
 * requests sent and unanswered. Urgent requests move from urgentQueue to activeQueue; idle ones
 * move from requestQueue and waitingQueue to idleQueue. process is called repeatedly: it sends
 * queued requests as 4-byte packets, then reads the response stream in 512-byte blocks, building
 * one body at a time in current and body. After a CRC check, each finished group goes to its
 * owning Archive. connect must install a socket before process can do anything, and it re-queues
 * whatever was in flight.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.CRC32;

import net.runelite.rs.api.RSNetCache;

public class NetCache implements RSNetCache {

    /**
     * Null until connect runs, and set back to null after any I/O or CRC failure. While it is
     * null, process returns false whenever requests are pending.
     */
    BaseSocket socket;
    /**
     * Time accumulated since bytes last arrived; process treats a value above 30000 as a dead
     * connection.
     */
    int idleTime = 0;
    long lastTime;

    NodeHashTable urgentQueue = new NodeHashTable(4096);
    /**
     * urgentCount counts urgent requests not yet sent; activeUrgentCount counts those sent and
     * still unanswered.
     */
    int urgentCount = 0;
    NodeHashTable activeQueue = new NodeHashTable(32);
    int activeUrgentCount = 0;

    /**
     * Idle requests in send order. waitingQueue holds the same requests by key so enqueue can find
     * them, and idleCount counts them.
     */
    public RequestQueue requestQueue = new RequestQueue();
    public NodeHashTable waitingQueue = new NodeHashTable(4096);
    int idleCount = 0;
    /**
     * Idle requests already sent, looked up by key when their header arrives; activeIdleCount
     * counts them.
     */
    NodeHashTable idleQueue = new NodeHashTable(4096);
    int activeIdleCount = 0;

    /**
     * True when current was found in activeQueue rather than idleQueue. It decides which in-flight
     * counter drops when the response completes, and it is passed on to the owner.
     */
    boolean fromActive;
    public NetFileRequest current;
    /**
     * Reused for the 8-byte response header and for the 1-byte marker before each later block. Its
     * offset keeps a partial read across calls.
     */
    Buffer header = new Buffer(8);

    public Buffer body;

    /**
     * Bytes consumed in the current 512-byte block, header included; 0 means a marker byte comes
     * next.
     */
    int blockOffset = 0;
    public CRC32 crc = new CRC32();
    /**
     * Body of the 255/255 response. It is kept so that later request calls read index entries
     * without another download.
     */
    Buffer prefetchBuffer;
    /**
     * Archives that called request before the table arrived, indexed by priority, so each can read
     * its entry once the table lands.
     */
    Archive[] reservedByPriority = new Archive[256];
    /**
     * request keeps highestPriority (the largest non-optional priority) below lowestPriority (the
     * smallest optional one).
     */
    int highestPriority = -1;
    int lowestPriority = 255;
    /**
     * When nonzero, every received byte is XORed with it, and connect sends it in an opcode 4
     * packet.
     */
    byte xorKey = 0;
    /**
     * errorCount counts CRC mismatches and ioErrorCount counts I/O failures; both reset to 0 when
     * a group passes its CRC.
     */
    public int errorCount = 0;
    public int ioErrorCount = 0;

    /**
     * Returns true when nothing is pending or the pass ended normally. Returns false when there is
     * no socket, or the connection was dropped during this call.
     */
    public boolean process() {
        long now = Clock.currentTime();
        int elapsed = (int) (now - lastTime);
        lastTime = now;
        // Capping each step at 200 stops a single long gap between calls from reaching the 30000
        // idle limit on its own.
        if(elapsed > 200) {
            elapsed = 200;
        }

        idleTime += elapsed;
        if(activeIdleCount == 0 && activeUrgentCount == 0 && idleCount == 0 && urgentCount == 0) {
            return true;
        } else if(socket == null) {
            return false;
        } else {
            try {
                if(idleTime > 30000) {
                    throw new IOException();
                }

                NetFileRequest request;
                Buffer packet;
                // Each request goes out as opcode 1 followed by its 24-bit key, until 200 urgent
                // requests are in flight.
                while(activeUrgentCount < 200 && urgentCount > 0) {
                    request = (NetFileRequest)urgentQueue.first();
                    packet = new Buffer(4);
                    packet.writeByte(1);
                    packet.writeMedium((int)request.key);
                    socket.writeBytes(packet.data, 0, 4);
                    activeQueue.put(request, request.key);
                    --urgentCount;
                    ++activeUrgentCount;
                }

                // Idle requests use opcode 0 and their own limit of 200, and they leave
                // requestQueue in first-in, first-out order.
                while(activeIdleCount < 200 && idleCount > 0) {
                    request = (NetFileRequest)requestQueue.removeFirst();
                    packet = new Buffer(4);
                    packet.writeByte(0);
                    packet.writeMedium((int)request.key);
                    socket.writeBytes(packet.data, 0, 4);
                    request.unlinkDual();
                    idleQueue.put(request, request.key);
                    --idleCount;
                    ++activeIdleCount;
                }

                int available;
                int size;
                // At most 100 reads happen per call, so a busy stream cannot hold process
                // indefinitely; the rest waits for the next call.
                for(int attempt = 0; attempt < 100; ++attempt) {
                    available = socket.readHeader();
                    // A negative count is handled like any other I/O error and drops the
                    // connection.
                    if(available < 0) {
                        throw new IOException();
                    }

                    if(available == 0) {
                        break;
                    }

                    idleTime = 0;
                    size = 0;
                    int expected;
                    // size chooses what comes next: 8 header bytes for a new response, a 1-byte
                    // marker at a block boundary, or 0 for body bytes.
                    if(current == null) {
                        size = 8;
                    } else if(blockOffset == 0) {
                        size = 1;
                    }

                    NetFileRequest response;
                    if(size > 0) {
                        expected = size - header.offset;
                        if(expected > available) {
                            expected = available;
                        }

                        socket.readBytes(header.data, header.offset, expected);
                        int index;
                        if(xorKey != 0) {
                            for(index = 0; index < expected; ++index) {
                                header.data[index + header.offset] ^= xorKey;
                            }
                        }

                        header.offset += expected;
                        // The header is still incomplete, so the partial bytes stay in header and
                        // reading resumes on a later call.
                        if(header.offset < size) {
                            break;
                        }

                        if(current == null) {
                            header.offset = 0;
                            // The header holds an index byte, a group short, a compression byte
                            // and a length int. The key is rebuilt exactly as enqueue builds it.
                            index = header.readUnsignedByte();
                            int group = header.readUnsignedShort();
                            int compression = header.readUnsignedByte();
                            int length = header.readInt();
                            long key = group + (index << 16);
                            response = (NetFileRequest)activeQueue.get(key);
                            fromActive = true;
                            if(response == null) {
                                response = (NetFileRequest)idleQueue.get(key);
                                fromActive = false;
                            }

                            // A response whose key is in neither in-flight table drops the
                            // connection.
                            if(response == null) {
                                throw new IOException();
                            }

                            byte lengthHeaderSize;
                            // Compressed bodies get four more bytes of room than uncompressed
                            // ones; the 5 or 9, plus flags, is added to length.
                            if(compression == 0) {
                                lengthHeaderSize = 5;
                            } else {
                                lengthHeaderSize = 9;
                            }

                            // Rejects negative lengths and any total that would overflow an int
                            // array size.
                            if(length < 0 || (long) lengthHeaderSize + response.flags + length > Integer.MAX_VALUE) {
                                throw new IOException();
                            }

                            current = response;
                            body = new Buffer(lengthHeaderSize + current.flags + length);
                            // The body begins with the compression byte and length copied from the
                            // header, so readGroup's entries start at offset 5.
                            body.writeByte(compression);
                            body.writeInt(length);
                            // The 8 header bytes count toward the first 512-byte block, so the
                            // first body chunk is at most 504 bytes.
                            blockOffset = 8;
                            header.offset = 0;
                        } else if(blockOffset == 0) {
                            // each 512-byte block continues after a 0xFF marker byte
                            if(header.data[0] == -1) {
                                blockOffset = 1;
                                header.offset = 0;
                            } else {
                                // Any other marker abandons the response: current is cleared
                                // without touching the queues or counters.
                                current = null;
                            }
                        }
                    } else {
                        // expected leaves out the flags bytes, which stay unread at the end of
                        // body. Example: uncompressed, length 1000, flags 0 gives a 1005-byte body
                        // starting at offset 5. The first chunk is 504 bytes (offset 509), a
                        // marker follows, then 496 bytes complete it at 1005.
                        expected = body.data.length - current.flags;
                        int chunk = 512 - blockOffset;
                        if(chunk > expected - body.offset) {
                            chunk = expected - body.offset;
                        }

                        // Never reads more than the socket reports as available.
                        if(chunk > available) {
                            chunk = available;
                        }

                        socket.readBytes(body.data, body.offset, chunk);
                        if(xorKey != 0) {
                            for(int i = 0; i < chunk; ++i) {
                                body.data[i + body.offset] ^= xorKey;
                            }
                        }

                        body.offset += chunk;
                        blockOffset += chunk;
                        if(body.offset == expected) {
                            // index 255, group 255: the table read by readGroup
                            if(16711935L == current.key) {
                                prefetchBuffer = body;

                                // Every archive registered before the table arrived now reads its
                                // entry, in priority order.
                                for(size = 0; size < 256; ++size) {
                                    Archive archive = reservedByPriority[size];
                                    if(archive != null) {
                                        readGroup(archive, size);
                                    }
                                }
                            } else {
                                crc.reset();
                                // The CRC covers the copied prefix and the received bytes, but not
                                // the trailing flags bytes.
                                crc.update(body.data, 0, expected);
                                int checksum = (int) crc.getValue();
                                if(current.crc != checksum) {
                                    try {
                                        socket.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ++errorCount;
                                    socket = null;
                                    // Math.random()*255+1 lies in [1, 256), so the cast never
                                    // yields 0 and the next connect always sends the new key.
                                    xorKey = (byte) (Math.random() * 255.0D + 1.0D);
                                    return false;
                                }

                                errorCount = 0;
                                ioErrorCount = 0;
                                // The low 16 bits of the key give the group, and the third
                                // argument is true when the index is 255.
                                current.owner.onGroupReceived((int) (current.key & 65535L), body.data, (current.key & 16711680L) == 16711680L, fromActive);
                            }

                            // The request leaves whichever table held it, and the matching
                            // in-flight count drops by one.
                            current.remove();
                            if(fromActive) {
                                --activeUrgentCount;
                            } else {
                                --activeIdleCount;
                            }

                            blockOffset = 0;
                            current = null;
                            body = null;
                        } else {
                            // The chunk was cut short by the available data rather than by the
                            // block end, so reading waits for more bytes.
                            if(blockOffset != 512) {
                                break;
                            }

                            // The block is full, so the next read is a marker byte.
                            blockOffset = 0;
                        }
                    }
                }

                return true;
            } catch (IOException e) {
                try {
                    socket.flush();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                ++ioErrorCount;
                socket = null;
                return false;
            }
        }
    }

    /**
     * Sends opcode 2 when enabled, otherwise opcode 3, with a zero 24-bit field. A failure drops
     * the socket the same way process does.
     */
    public void sendControl(boolean enabled) {
        if(socket != null) {
            try {
                Buffer packet = new Buffer(4);
                packet.writeByte(enabled?2:3);
                packet.writeMedium(0);
                socket.writeBytes(packet.data, 0, 4);
            } catch (IOException e) {
                try {
                    socket.flush();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                ++ioErrorCount;
                socket = null;
            }

        }
    }

    /**
     * Any old socket is flushed and dropped first. Partial response state is cleared because the
     * new stream starts at a header.
     */
    public void connect(BaseSocket newSocket, boolean enabled) {
        if(socket != null) {
            try {
                socket.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            socket = null;
        }

        socket = newSocket;
        sendControl(enabled);
        header.offset = 0;
        current = null;
        body = null;
        blockOffset = 0;

        NetFileRequest request;
        // Urgent requests that were in flight go back to urgentQueue, so process sends them again
        // on this socket.
        for(request = (NetFileRequest) activeQueue.first(); request != null; request = (NetFileRequest) activeQueue.first()) {
            urgentQueue.put(request, request.key);
            ++urgentCount;
            --activeUrgentCount;
        }

        // Idle requests that were in flight go to the front of requestQueue, ahead of those never
        // sent, and back into waitingQueue.
        for(request = (NetFileRequest) idleQueue.first(); request != null; request = (NetFileRequest) idleQueue.first()) {
            requestQueue.addFirst(request);
            waitingQueue.put(request, request.key);
            ++idleCount;
            --activeIdleCount;
        }

        // Sends opcode 4 with the XOR key as the second byte and a zero short as padding.
        if(xorKey != 0) {
            try {
                Buffer packet = new Buffer(4);
                packet.writeByte(4);
                packet.writeByte(xorKey);
                packet.writeShort(0);
                socket.writeBytes(packet.data, 0, 4);
            } catch (IOException e) {
                try {
                    socket.flush();
                } catch (Exception e2) {
                }

                ++ioErrorCount;
                socket = null;
            }
        }

        // Resetting the timer keeps the new connection from inheriting the old socket's idle time.
        idleTime = 0;
        lastTime = Clock.currentTime();
    }

    /**
     * Non-optional archives must use priorities below every optional one. Example: after a
     * non-optional request at 5, an optional one at 5 throws, but at 6 it sets lowestPriority to
     * 6. A later non-optional request at 6 or more then throws.
     */
    public void request(Archive archive, int priority) {
        if(archive.optional) {
            if(priority <= highestPriority) {
                throw new RuntimeException("");
            }

            if(priority < lowestPriority) {
                lowestPriority = priority;
            }
        } else {
            if(priority >= lowestPriority) {
                throw new RuntimeException("");
            }

            if(priority > highestPriority) {
                highestPriority = priority;
            }
        }

        // Until the table arrives, each call enqueues the urgent 255/255 request. enqueue ignores
        // repeats while that request is queued or in flight, and the archive waits in
        // reservedByPriority.
        if(prefetchBuffer != null) {
            readGroup(archive, priority);
        } else {
            enqueue(null, 255, 255, 0, (byte)0, true);
            reservedByPriority[priority] = archive;
        }

    }

    public int pendingCount(boolean urgent, boolean idle) {
        return urgentCount + activeUrgentCount;
    }

    public void enqueue(Archive archive, int index, int group, int crc, byte flags, boolean urgent) {
        // The key packs index into bit 16 and up and group into the low bits: index 2, group 300
        // gives 131372. The call does nothing if an urgent request is queued or in flight. An
        // urgent call promotes a waiting idle request. Otherwise a new request is made, unless an
        // idle one is in flight and the call is not urgent.
        long key = group + (index << 16);
        if(null == urgentQueue.get(key)) {
            if(null == activeQueue.get(key)) {
                NetFileRequest request = (NetFileRequest)waitingQueue.get(key);
                if(null != request) {
                    if(urgent) {
                        request.unlinkDual();
                        urgentQueue.put(request, key);
                        --idleCount;
                        ++urgentCount;
                    }

                } else if(urgent || null == idleQueue.get(key)) {
                    request = new NetFileRequest();
                    request.owner = archive;
                    request.crc = crc;
                    request.flags = flags;
                    if(urgent) {
                        urgentQueue.put(request, key);
                        ++urgentCount;
                    } else {
                        requestQueue.addLast(request);
                        waitingQueue.put(request, key);
                        ++idleCount;
                    }

                }
            }
        }
    }

    /**
     * Each entry is 8 bytes, read as two ints for loadIndex, after the 5-byte prefix; index 3
     * reads from offset 29. Past the end of the table, optional archives reset and others throw.
     */
    public void readGroup(Archive archive, int index) {
        prefetchBuffer.offset = index * 8 + 5;
        if(prefetchBuffer.offset >= prefetchBuffer.data.length) {
            if(!archive.optional) {
                throw new RuntimeException("Index out of bounds");
            } else {
                archive.reset();
            }
        } else {
            archive.loadIndex(prefetchBuffer.readInt(), prefetchBuffer.readInt());
        }
    }

    /**
     * Only flushes; the socket reference is kept.
     */
    public void shutdown() {
        if(socket != null) {
            socket.flush();
        }
    }

}
