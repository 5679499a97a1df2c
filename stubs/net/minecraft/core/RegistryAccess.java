// Stand-in of Minecraft's RegistryAccess (Minecraft is not served here): the server's registry lookup.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
