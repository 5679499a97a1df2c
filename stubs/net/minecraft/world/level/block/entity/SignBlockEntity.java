// Stand-in of Minecraft's SignBlockEntity (Minecraft is not served here): a sign's text and who may edit it.
package net.minecraft.world.level.block.entity;

import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private UUID playerWhoMayEdit;

    public SignBlockEntity(BlockPos pos) { super(pos); }

    public boolean updateText(UnaryOperator<SignText> update, boolean front) {
        if (front) frontText = update.apply(frontText);
        else backText = update.apply(backText);
        return true;
    }

    public SignText getFrontText() { return frontText; }

    public void setAllowedPlayerEditor(UUID player) { this.playerWhoMayEdit = player; }

    public UUID getPlayerWhoMayEdit() { return playerWhoMayEdit; }
}
