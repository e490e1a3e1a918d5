/*
 * Registers a client reload listener on the mod event bus, so that every client resource reload
 * calls RpgArmorApiBridge.invalidate.
 */
package dev.fritz.rpgepicfightcompat;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

final class ClientBootstrap {
    private ClientBootstrap() {
    }

    /**
     * Only the event handler is attached here; Forge adds the reload listener later, when it posts
     * RegisterClientReloadListenersEvent.
     */
    static void register() {
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener((RegisterClientReloadListenersEvent event) ->
                        event.registerReloadListener((ResourceManagerReloadListener) manager -> RpgArmorApiBridge.invalidate()));
    }
}
