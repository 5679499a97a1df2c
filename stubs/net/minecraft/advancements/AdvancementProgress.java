// Stand-in of Minecraft's AdvancementProgress (Minecraft is not served here): the criteria a player completed.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    /** The stand-in's advancements each have this one criterion. */
    public static final String CRITERION = "requirement";
    private final Set<String> completed = new LinkedHashSet<>();

    public Iterable<String> getCompletedCriteria() { return completed; }

    public boolean isDone() { return completed.contains(CRITERION); }

    public boolean grantProgress(String criterion) { return completed.add(criterion); }

    public boolean revokeProgress(String criterion) { return completed.remove(criterion); }
}
