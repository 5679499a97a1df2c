// Stand-in of Minecraft's Clearable (Minecraft is not served here): what can be emptied; the stand-in has no container block entities.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    static void tryClear(Object object) {
        if (object instanceof Clearable clearable) clearable.clearContent();
    }
}
