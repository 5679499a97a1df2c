// Stand-in of Minecraft's SignBlockEntity (Minecraft is not served here): a sign's text and who may edit it.
package net.minecraft.world.level.block.entity;

import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private UUID playerWhoMayEdit;

    public SignBlockEntity(BlockPos pos) { super(pos); }

    /**
     * Always true here; Minecraft gives false when the text object is unchanged.
     */
    public boolean updateText(UnaryOperator<SignText> update, boolean front) {
        if (front) frontText = update.apply(frontText);
        else backText = update.apply(backText);
        return true;
    }

    public SignText getFrontText() { return frontText; }

    public void setAllowedPlayerEditor(UUID player) { this.playerWhoMayEdit = player; }

    public UUID getPlayerWhoMayEdit() { return playerWhoMayEdit; }

    /** The front lines as plain text (the stand-in's chat is plain text). */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (int i = 0; i < 4; i++) tag.putString("front_text" + i, frontText.getMessage(i, false).getString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (int i = 0; i < 4; i++) frontText = frontText.setMessage(i, Component.literal(tag.getString("front_text" + i)));
    }
}
