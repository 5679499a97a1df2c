// Stand-in of Minecraft's AdvancementHolder (Minecraft is not served here): an advancement by id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
