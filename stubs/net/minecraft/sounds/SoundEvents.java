// Stand-in of Minecraft's SoundEvents (Minecraft is not served here): the sound the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent FLINTANDSTEEL_USE = new SoundEvent("minecraft:item.flintandsteel.use");

    private SoundEvents() {}
}
