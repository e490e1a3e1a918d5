/* Stand-in for Minecraft 1.21.1's RenderType: a named way of drawing, with its vertex mode. */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType ARMOR_ENTITY_GLINT = new RenderType("armor_entity_glint", VertexFormat.Mode.QUADS);
    private static final Map<ResourceLocation, RenderType> ARMOR_CUTOUT_NO_CULL = new HashMap<>();

    private final String name;
    private final VertexFormat.Mode mode;

    /**
     * Keeps just a name and a mode; Minecraft's type also has a vertex format and state setup, so
     * nothing is bound here.
     */
    public RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return ARMOR_CUTOUT_NO_CULL.computeIfAbsent(texture, key -> new RenderType("armor_cutout_no_cull[" + key + "]", VertexFormat.Mode.QUADS));
    }

    public static RenderType armorEntityGlint() {
        return ARMOR_ENTITY_GLINT;
    }

    public VertexFormat.Mode mode() {
        return this.mode;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
