/*
 * Expects a client launch to register exactly one reload listener. A dedicated server must add
 * none, even when a RegisterClientReloadListenersEvent is posted straight to its mod bus.
 */
package dev.fritz.rpgepicfightcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.junit.jupiter.api.Test;

/** Job 1: the mod as NeoForge loads it; the reload reaching the mesh cache is tested with the armor. */
class StartAndReloadTest {
    @Test
    void theClientRegistersOneReloadListenerAndADedicatedServerNone() throws Exception {
        assertEquals(1, new StandInLauncher(Dist.CLIENT).reloadListeners.size());

        StandInLauncher server = new StandInLauncher(Dist.DEDICATED_SERVER);
        List<ResourceManagerReloadListener> listeners = new ArrayList<>();
        // Posting the event by hand checks that no handler is subscribed on the server, not merely
        // that the launcher never fires the event.
        server.modBus.post(new RegisterClientReloadListenersEvent(listeners));
        assertEquals(List.of(), listeners);
    }
}
