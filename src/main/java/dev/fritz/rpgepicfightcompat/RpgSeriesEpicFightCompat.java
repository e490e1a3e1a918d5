/*
 * Mod entry point that, on the client only, registers a resource reload listener calling
 * RpgArmorApiBridge.invalidate, so meshes baked from models before a reload are dropped.
 */
package dev.fritz.rpgepicfightcompat;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * On the client, registers a reload listener that invalidates the cached armor meshes.
 */
@Mod(RpgSeriesEpicFightCompat.MOD_ID)
public final class RpgSeriesEpicFightCompat {
    public static final String MOD_ID = "rpg_series_epicfight_compat";

    public RpgSeriesEpicFightCompat(IEventBus modEventBus) {
        if (FMLEnvironment.dist.isClient()) {
            ClientBootstrap.register(modEventBus);
        }
    }

    private static final class ClientBootstrap {
        private static void register(IEventBus modEventBus) {
            // The listener ignores the resource manager; invalidate itself moves the work onto the
            // render thread when called from elsewhere.
            modEventBus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener(
                    (ResourceManagerReloadListener) manager -> RpgArmorApiBridge.invalidate()));
        }
    }
}
