/*
 * Routes buffer requests by render type. A type that the predicate marks as deferred gets a
 * Recording, which stores each vertex write as a lambda. Any other type goes straight to the
 * wrapped buffer function. replay() fetches each recorded type's real buffer in the order the
 * types were first requested, applies that type's writes in the order they were made, and then
 * empties the map. close() empties the map without drawing anything.
 */
package dev.fritz.rpgepicfightcompat;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Holds back the passes of the deferred render types: what is written to them is recorded and reaches
 * the real buffers only on replay, in the order the types were first asked for.
 */
final class DeferredArmorGlint<T> implements AutoCloseable {
    /**
     * The real buffer source. Undeferred types are fetched from it at once. Deferred types are
     * fetched only inside replay(), so their real buffers are requested after anything drawn in
     * between.
     */
    private final Function<T, VertexConsumer> buffers;
    private final Predicate<T> deferred;
    /**
     * The LinkedHashMap keeps the order in which getBuffer first saw each deferred type, and
     * replay() follows that order.
     */
    private final Map<T, Recording> recordings = new LinkedHashMap<>();

    DeferredArmorGlint(Function<T, VertexConsumer> buffers, Predicate<T> deferred) {
        this.buffers = buffers;
        this.deferred = deferred;
    }

    VertexConsumer getBuffer(T type) {
        // computeIfAbsent hands back the same Recording to a second request for the same type. Its
        // writes therefore extend one list instead of starting a new one.
        return this.deferred.test(type) ? this.recordings.computeIfAbsent(type, ignored -> new Recording()) : this.buffers.apply(type);
    }

    void replay() {
        this.recordings.forEach((type, recording) -> {
            VertexConsumer target = this.buffers.apply(type);
            recording.writes.forEach(write -> write.accept(target));
        });
        // Clearing after the replay means a second replay() draws nothing twice.
        this.recordings.clear();
    }

    /**
     * Drops whatever was not replayed.
     */
    @Override
    public void close() {
        this.recordings.clear();
    }

    private static final class Recording implements VertexConsumer {
        private final List<Consumer<VertexConsumer>> writes = new ArrayList<>();

        /**
         * Returning this keeps chained calls such as addVertex(...).setColor(...) on the
         * recording. The primitive arguments are captured in each lambda when the call is made.
         */
        private VertexConsumer record(Consumer<VertexConsumer> write) {
            this.writes.add(write);
            return this;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this.record(target -> target.addVertex(x, y, z));
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this.record(target -> target.setColor(red, green, blue, alpha));
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this.record(target -> target.setUv(u, v));
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this.record(target -> target.setUv1(u, v));
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this.record(target -> target.setUv2(u, v));
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this.record(target -> target.setNormal(x, y, z));
        }
    }
}
