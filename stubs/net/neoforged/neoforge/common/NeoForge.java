// Stand-in of NeoForge's NeoForge class (NeoForge is not served here): the game event bus (the real bus library).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Not final in the stand-in: the launcher makes a fresh bus for each server it starts in one JVM. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
