// Stand-in of Minecraft's ChatFormatting (Minecraft is not served here): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW,
    BOLD, ITALIC
}
