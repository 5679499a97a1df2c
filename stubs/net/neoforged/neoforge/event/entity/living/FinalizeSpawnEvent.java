// Stand-in of NeoForge's FinalizeSpawnEvent (NeoForge is not served here): a mob about to be added to a level.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

public class FinalizeSpawnEvent extends Event {
    private final Mob entity;
    private final ServerLevelAccessor level;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level) {
        this.entity = entity;
        this.level = level;
    }

    public Mob getEntity() { return entity; }

    public ServerLevelAccessor getLevel() { return level; }

    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }

    public boolean isSpawnCancelled() { return spawnCancelled; }
}
