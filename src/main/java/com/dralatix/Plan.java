/*
 * Mod entry point, built by the loader with the mod event bus and container. The constructor
 * registers the server config spec and hooks the chunk-generator registry onto the mod bus. It
 * registers the guard and handler classes on the game event bus and adds listeners for command
 * registration and common setup, so each piece runs later when its event fires.
 */
package com.dralatix;

import com.dralatix.command.PlanCommand;
import com.dralatix.compat.FtbQuestsCompat;
import com.dralatix.guard.AdvancementGuard;
import com.dralatix.guard.CrossOverGuard;
import com.dralatix.guard.DeathGuard;
import com.dralatix.guard.DifficultyGuard;
import com.dralatix.guard.IdleWorldCleaner;
import com.dralatix.guard.MobSpawnGuard;
import com.dralatix.guard.PlanWorldTicker;
import com.dralatix.guard.PortalGuard;
import com.dralatix.guard.PortalLightGuard;
import com.dralatix.guard.WorldBorderGuard;
import com.dralatix.settings.SignInput;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("plan")
public class Plan {

    public Plan(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, PlanConfig.SPEC);
        PlanRegistries.init(modEventBus);
        // Registering a Class object subscribes only its static event-handler methods, so these
        // guards keep no per-instance state on the bus.
        NeoForge.EVENT_BUS.register(CrossOverGuard.class);
        NeoForge.EVENT_BUS.register(PortalGuard.class);
        NeoForge.EVENT_BUS.register(PortalLightGuard.class);
        NeoForge.EVENT_BUS.register(AdvancementGuard.class);
        NeoForge.EVENT_BUS.register(MobSpawnGuard.class);
        NeoForge.EVENT_BUS.register(WorldBorderGuard.class);
        NeoForge.EVENT_BUS.register(DeathGuard.class);
        NeoForge.EVENT_BUS.register(DifficultyGuard.class);
        NeoForge.EVENT_BUS.register(IdleWorldCleaner.class);
        NeoForge.EVENT_BUS.register(PlanWorldTicker.class);
        NeoForge.EVENT_BUS.register(SignInput.class);
        // RegisterCommandsEvent fires on the game bus, not the mod bus, so this listener must go
        // on NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        modEventBus.addListener(this::onCommonSetup);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        PlanCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers FtbQuestsCompat.init to the main thread after parallel setup, instead
        // of the setup worker thread.
        event.enqueueWork(FtbQuestsCompat::init);
    }
}
