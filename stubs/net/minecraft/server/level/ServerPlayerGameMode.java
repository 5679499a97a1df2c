// Stand-in of Minecraft's ServerPlayerGameMode (Minecraft is not served here): a player's current game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameMode; }

    /** False when the player already has this mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
}
