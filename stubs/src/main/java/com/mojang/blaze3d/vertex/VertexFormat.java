/* Stand-in for Minecraft 1.21.1's VertexFormat: its primitive modes. */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS, TRIANGLES
    }
}
