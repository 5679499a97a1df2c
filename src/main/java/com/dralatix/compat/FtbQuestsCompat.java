/*
 * Resets quest progress when a quest object is completed by a player standing in a creative
 * dimension, using only reflection so nothing depends on FTB Quests at compile time. init checks
 * that the mod is loaded and calls attach. attach finds a static event field on
 * ObjectCompletedEvent, locates a register method that takes an interface, and registers a dynamic
 * proxy backed by CompletionHandler. Each listener call hands its first argument to handle, which
 * resolves the player and checks the dimension through PlanDimensions. It then tries resetProgress
 * both ways round before falling back to setProgress with 0. The player accessor is resolved once,
 * from the first event seen, and cached in static fields.
 */
package com.dralatix.compat;

import com.mojang.logging.LogUtils;
import com.dralatix.dimension.PlanDimensions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Soft-block des quêtes FTB dans les dims créatifs : on reset la
 * progression de toute quête complétée dans une dim créative.
 *
 * Fail-soft : si l'API FTB Quests change, on ne fait rien (les quêtes ne
 * seront pas bloquées, mais le mod ne casse pas).
 */
public final class FtbQuestsCompat {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * An attach failure is logged as a warning rather than thrown, and the server keeps running
     * without the guard.
     */
    public static void init() {
        if (!safeLoaded()) return;
        try {
            attach();
            LOG.info("[plan] FTB Quests completion guard attached.");
        } catch (Throwable t) {
            // API inconnue : les quêtes ne seront PAS bloquées, on le rend visible.
            LOG.warn("[plan] Could not attach FTB Quests guard (API mismatch). "
                    + "Quests are NOT yet blocked in creative dims. Cause: {}", t.toString());
        }
    }

    private static boolean safeLoaded() {
        try {
            return ModList.get().isLoaded("ftbquests");
        } catch (Throwable t) {
            return false;
        }
    }

    private static void attach() throws Exception {
        // On résout le champ événement et la méthode register() par introspection.
        Class<?> eventClass = Class.forName(
                "dev.ftb.mods.ftbquests.events.ObjectCompletedEvent");

        // 1) Champ public d'un type qui expose register(listener)
        Field eventField = null;
        // Keeps the first public field whose type has a one-argument register method taking an
        // interface; the labeled break leaves both loops at that match.
        outer:
        for (Field f : eventClass.getFields()) {
            for (Method m : f.getType().getMethods()) {
                if (m.getName().equals("register") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInterface()) {
                    eventField = f;
                    break outer;
                }
            }
        }
        if (eventField == null) throw new NoSuchFieldException("ObjectCompletedEvent register hook not found");

        // Read with a null target, so the matched field must be static; an instance field throws
        // here, and init logs the warning.
        Object eventInstance = eventField.get(null);

        // 2) register(<listenerType>) → proxy dynamique
        Method register = null;
        // Searched again on the field value's runtime class, with the same criteria as the field
        // scan, so the Method matches the object actually invoked.
        for (Method m : eventInstance.getClass().getMethods()) {
            if (m.getName().equals("register") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInterface()) {
                register = m;
                break;
            }
        }
        if (register == null) throw new NoSuchMethodException("register(listener) not found");

        Class<?> listenerItf = register.getParameterTypes()[0];
        // The proxy implements only the listener interface, so every method of it, whatever its
        // name, is routed to CompletionHandler.invoke.
        Object proxy = Proxy.newProxyInstance(FtbQuestsCompat.class.getClassLoader(),
                new Class<?>[] { listenerItf }, new CompletionHandler());
        register.invoke(eventInstance, proxy);
    }

    /**
     * Treats each call on the proxy as an event delivery whose first argument is the event.
     */
    private static final class CompletionHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Every Throwable is swallowed, so a listener call never sends an exception back into
            // the event dispatch.
            try {
                // Calls with no arguments are answered with the return type's default value and
                // not handled.
                if (args == null || args.length == 0) return defaultReturn(method.getReturnType());
                handle(args[0]);
            } catch (Throwable ignored) {
                // jamais faire crasher le serveur depuis une compat optionnelle
            }
            return defaultReturn(method.getReturnType());
        }

        /**
         * Acts only when the event yields a ServerPlayer currently in a creative dimension,
         * meaning one of the static dimensions or any pool slot.
         */
        private void handle(Object event) throws Exception {
            ServerPlayer player = findPlayer(event);
            if (player == null) return;
            ResourceKey<Level> dim = player.level().dimension();
            if (!PlanDimensions.isCreativeDim(dim)) return;
            // Soft-block : annule la complétion en remettant la progression à 0.
            // Chemins différents selon la version ; on tente les plus courants.
            Object object = invokeFirst(event, "getObject", "object");
            Object data = invokeFirst(event, "getData", "getTeamData", "data");
            // Tries data.resetProgress(object), then object.resetProgress(data), and only if
            // neither matches and runs does it call data.setProgress(object, 0L).
            if (object != null && data != null) {
                if (!tryInvoke(data, "resetProgress", object)
                        && !tryInvoke(object, "resetProgress", data)) {
                    tryInvoke(data, "setProgress", object, 0L);
                }
            }
        }

        private ServerPlayer findPlayer(Object event) {
            // résolution paresseuse + mémorisation de la méthode joueur
            if (!playerResolved) {
                // Double-checked locking on the class lock; both fields are volatile, so a thread
                // that sees playerResolved true also sees the playerMethod written before it.
                synchronized (FtbQuestsCompat.class) {
                    if (!playerResolved) {
                        // Tries getPlayer and then player on the first event's class; the result
                        // is reused for all later events, and if neither exists the lookup is
                        // never retried.
                        for (String name : new String[] { "getPlayer", "player" }) {
                            try {
                                playerMethod = event.getClass().getMethod(name);
                                break;
                            } catch (Throwable ignored) { }
                        }
                        playerResolved = true;
                    }
                }
            }
            if (playerMethod == null) return null;
            try {
                Object p = playerMethod.invoke(event);
                // Any other result, including null, gives null, and the event is skipped.
                return p instanceof ServerPlayer sp ? sp : null;
            } catch (Throwable t) {
                return null;
            }
        }

        /**
         * Returns the result of the first named no-argument public method that exists and runs
         * without throwing; a method that returns null also ends the search, with null.
         */
        private Object invokeFirst(Object target, String... names) {
            for (String n : names) {
                try {
                    return target.getClass().getMethod(n).invoke(target);
                } catch (Throwable ignored) { }
            }
            return null;
        }

        /**
         * Matches by name and parameter count only; an overload whose argument types don't fit
         * throws from invoke, and the next candidate is tried.
         */
        private boolean tryInvoke(Object target, String name, Object... params) {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == params.length) {
                    try {
                        m.invoke(target, params);
                        return true;
                    } catch (Throwable ignored) { }
                }
            }
            return false;
        }

        /**
         * Gives the proxy a value to return: null for reference types and void, false for boolean,
         * and 0 for other primitives.
         */
        private Object defaultReturn(Class<?> type) {
            if (!type.isPrimitive()) return null;
            if (type == boolean.class) return false;
            if (type == void.class) return null;
            return 0;
        }
    }

    private static volatile boolean playerResolved = false;
    private static volatile Method playerMethod = null;

    /**
     * Wraps a bare location as a dimension key, so isCreative on plan:creative_flat is true.
     */
    public static boolean isCreative(ResourceLocation loc) {
        return PlanDimensions.isCreativeDim(ResourceKey.create(
                Registries.DIMENSION, loc));
    }

    private FtbQuestsCompat() { }
}
