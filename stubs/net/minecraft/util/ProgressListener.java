// Stand-in of Minecraft's ProgressListener (Minecraft is not served here): type only.
package net.minecraft.util;

public interface ProgressListener {
}
