/*
 * An empty package-private class whose only constructor is private.
 */
package com.dralatix.guard;

final class CommandGuard {
    private CommandGuard() {}
}
