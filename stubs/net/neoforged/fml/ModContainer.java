// Stand-in of FML's ModContainer (FML is not served here): a loaded mod and the configs it registered.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfigSpec> serverConfigs = new ArrayList<>();

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { serverConfigs.add(spec); }

    /** Host side, when a server starts: loads <world>/serverconfig/MODID-server.toml (defaults when absent). */
    public void loadServerConfigs(Path world) {
        for (ModConfigSpec spec : serverConfigs) spec.load(world.resolve("serverconfig").resolve(modId + "-server.toml"));
    }

    /** Host side, when the server stops: the server configs are written back as they are unloaded. */
    public void unloadServerConfigs() { serverConfigs.forEach(ModConfigSpec::save); }
}
