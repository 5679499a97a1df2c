// Stand-in of Minecraft's ClientboundOpenBookPacket (Minecraft is not served here): open the held book.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ClientboundOpenBookPacket(InteractionHand hand) implements Packet<Object> {
}
