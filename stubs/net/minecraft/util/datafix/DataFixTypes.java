// Stand-in of Minecraft's DataFixTypes (Minecraft is not served here): type only.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL }
