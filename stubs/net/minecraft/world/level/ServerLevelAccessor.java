// Stand-in of Minecraft's ServerLevelAccessor (Minecraft is not served here): gives the server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
