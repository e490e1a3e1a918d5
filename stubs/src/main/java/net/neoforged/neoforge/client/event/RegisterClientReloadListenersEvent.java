/* Stand-in for NeoForge's RegisterClientReloadListenersEvent: collects the client's resource reload listeners. */
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Only a ResourceManagerReloadListener can be registered in this stub, where NeoForge's event
     * takes any PreparableReloadListener.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) {
        this.listeners.add(listener);
    }
}
