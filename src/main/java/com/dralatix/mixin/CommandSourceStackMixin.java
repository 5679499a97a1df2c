package com.dralatix.mixin;

/**
 * Empty placeholder class.
 */
final class CommandSourceStackMixin {
    /**
     * Private constructor, so the class has no instances; it declares no other members.
     */
    private CommandSourceStackMixin() {}
}
