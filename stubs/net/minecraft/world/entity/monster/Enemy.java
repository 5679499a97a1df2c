// Stand-in of Minecraft's Enemy (Minecraft is not served here): marks hostile creatures.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
