// Stand-in of Minecraft's InteractionResult (Minecraft is not served here): the outcome of a click.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, FAIL, PASS }
