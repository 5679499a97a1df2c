// Stand-in of Minecraft's DamageType (Minecraft is not served here): type only.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {}
}
