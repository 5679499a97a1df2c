// Stand-in of NeoForge's ModConfig (NeoForge is not served here): only the config type enum.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { SERVER }

    private ModConfig() {}
}
