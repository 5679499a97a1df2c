// Stand-in of Minecraft's SoundSource (Minecraft is not served here): sound categories.
package net.minecraft.sounds;

public enum SoundSource { BLOCKS }
