// Stand-in of Minecraft's HoverEvent (Minecraft is not served here): a tooltip (not shown by the stand-in).
package net.minecraft.network.chat;

public class HoverEvent {
    /**
     * Both arguments are dropped; Minecraft's keeps them.
     */
    public <T> HoverEvent(Action<T> action, T value) {}

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();

        private Action() {}
    }
}
