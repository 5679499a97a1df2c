/*
 * An empty package-private class; its private constructor blocks instantiation elsewhere.
 */
package com.dralatix.guard;

final class PlotCleaner {
    private PlotCleaner() {}
}
