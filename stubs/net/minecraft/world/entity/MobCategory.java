// Stand-in of Minecraft's MobCategory (Minecraft is not served here).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
