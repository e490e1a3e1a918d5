/* Stand-in for Minecraft 1.21.1's VertexConsumer: receives vertices one element at a time. */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    /** One whole entity vertex: colour as packed ARGB, overlay and light each as two packed 16-bit halves. */
    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        this.addVertex(x, y, z).setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24).setUv(u, v)
                .setUv1(overlay & 0xFFFF, overlay >>> 16).setUv2(light & 0xFFFF, light >>> 16).setNormal(normalX, normalY, normalZ);
    }
}
