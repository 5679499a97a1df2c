// Stand-in of Minecraft's HolderLookup (Minecraft is not served here): type only.
package net.minecraft.core;

public interface HolderLookup { interface Provider {} }
