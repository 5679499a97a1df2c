// Stand-in of Minecraft's ClientboundSetTimePacket (Minecraft is not served here): the world clock.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<Object> {
}
