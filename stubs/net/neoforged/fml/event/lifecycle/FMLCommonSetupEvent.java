// Stand-in of FML's FMLCommonSetupEvent (FML is not served here): posted on the mod bus; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return new CompletableFuture<>();
    }

    /** Host side: runs the queued work, in order. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); }
}
