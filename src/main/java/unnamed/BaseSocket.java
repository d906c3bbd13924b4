/*
 * Declares the socket contract as abstract methods: availability checks, header and single-byte
 * reads, bulk reads and writes, and flushing; every one but flush may throw IOException.
 */
package unnamed;

import java.io.IOException;

import net.runelite.rs.api.RSAbstractSocket;

public abstract class BaseSocket implements RSAbstractSocket {

  public abstract boolean isAvailable(int length) throws IOException;
  public abstract int readHeader() throws IOException;
  public abstract int readUnsignedByte() throws IOException;
  public abstract int readBytes(byte[] ptr, int start, int length) throws IOException;
  public abstract void writeBytes(byte[] ptr, int start, int length) throws IOException;
  public abstract void flush();
}
