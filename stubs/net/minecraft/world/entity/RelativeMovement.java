// Stand-in of Minecraft's RelativeMovement (Minecraft is not served here): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum RelativeMovement { X, Y, Z }
