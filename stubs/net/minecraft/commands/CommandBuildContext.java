// Stand-in of Minecraft's CommandBuildContext (Minecraft is not served here): type only.
package net.minecraft.commands;

public interface CommandBuildContext {
}
