// Stand-in for the host program's interface of the same name; the client calls none of its members.
package net.runelite.rs.api;

public interface RSAbstractSocket {
}
