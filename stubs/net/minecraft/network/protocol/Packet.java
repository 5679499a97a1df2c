// Stand-in of Minecraft's Packet (Minecraft is not served here): something sent to a player's client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
