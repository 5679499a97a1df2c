// Stand-in of Minecraft's ClientboundSetEntityMotionPacket (Minecraft is not served here): an entity's motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Keeps the entity; Minecraft's copies its id and motion when built.
 */
public record ClientboundSetEntityMotionPacket(Entity entity) implements Packet<Object> {
}
