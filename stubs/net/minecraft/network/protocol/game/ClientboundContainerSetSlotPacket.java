// Stand-in of Minecraft's ClientboundContainerSetSlotPacket (Minecraft is not served here): a slot's content.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) implements Packet<Object> {
}
