// Stand-in of FML's ModList (FML is not served here): the stand-in loads plan and the optional mods it has stand-ins of.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> LOADED = Set.of("minecraft", "neoforge", "plan", "accessories", "curios", "ftbquests");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return LOADED.contains(modId); }

    private ModList() {}
}
