/* Stand-in for Epic Fight's Mesh: how a posed vertex is written to a vertex consumer. */
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public interface Mesh {
    @FunctionalInterface
    interface DrawingFunction {
        /** The entity vertex format: position, colour, texture, overlay, light and normal. */
        DrawingFunction NEW_ENTITY = (consumer, position, normal, light, r, g, b, a, overlay) -> consumer.addVertex(
                position.x, position.y, position.z,
                Math.round(a * 255.0F) << 24 | Math.round(r * 255.0F) << 16 | Math.round(g * 255.0F) << 8 | Math.round(b * 255.0F),
                0.0F, 0.0F, overlay, light, normal.x, normal.y, normal.z);

        void draw(VertexConsumer consumer, Vector3f position, Vector3f normal, int light, float r, float g, float b, float a, int overlay);
    }
}
