// Stand-in of Minecraft's ClientboundOpenSignEditorPacket (Minecraft is not served here): open a sign editor.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public record ClientboundOpenSignEditorPacket(BlockPos pos, boolean isFrontText) implements Packet<Object> {
}
