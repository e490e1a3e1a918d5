/* Stand-in for Epic Fight's Mesh: how a posed vertex is written to a vertex consumer. */
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public interface Mesh {
    @FunctionalInterface
    interface DrawingFunction {
        /** The entity vertex format: position, colour, texture, overlay, light and normal. */
        DrawingFunction NEW_ENTITY = (consumer, position, normal, light, r, g, b, a, overlay) -> consumer
                .addVertex(position.x, position.y, position.z)
                .setColor(Math.round(r * 255.0F), Math.round(g * 255.0F), Math.round(b * 255.0F), Math.round(a * 255.0F))
                .setUv(0.0F, 0.0F)
                .setUv1(overlay & 0xFFFF, overlay >>> 16)
                .setUv2(light & 0xFFFF, light >>> 16)
                .setNormal(normal.x, normal.y, normal.z);

        void draw(VertexConsumer consumer, Vector3f position, Vector3f normal, int light, float r, float g, float b, float a, int overlay);
    }
}
