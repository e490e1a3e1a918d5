/* Stand-in for Minecraft 1.21.1's RenderSystem: the render thread and the calls queued for it. */
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RenderSystem {
    private static final Queue<Runnable> RECORDING_QUEUE = new ConcurrentLinkedQueue<>();
    private static Thread renderThread;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(Runnable call) {
        RECORDING_QUEUE.add(call);
    }

    /** Runs the queued calls, as the game does once a frame on the render thread. */
    public static void replayQueue() {
        for (Runnable call; (call = RECORDING_QUEUE.poll()) != null; ) {
            call.run();
        }
    }
}
