/* Stand-in for Minecraft 1.21.1's BufferBuilder: keeps the vertices written to it, in order. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final VertexFormat.Mode mode;
    /** Each vertex: x, y, z, then red, green, blue and alpha from 0 to 255. */
    public final List<float[]> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.vertices.add(new float[] {x, y, z, 0.0F, 0.0F, 0.0F, 0.0F});
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        float[] vertex = this.vertices.get(this.vertices.size() - 1);
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
