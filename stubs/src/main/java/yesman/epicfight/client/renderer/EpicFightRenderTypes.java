/* Stand-in for Epic Fight's EpicFightRenderTypes: the triangle form of armor and glint render types. */
package yesman.epicfight.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class EpicFightRenderTypes {
    private static final Map<RenderType, RenderType> TRIANGULATED = new HashMap<>();

    private EpicFightRenderTypes() {
    }

    /** Any type that is not armor or glint comes back as it is, in its own mode. */
    public static RenderType getTriangulated(RenderType type) {
        return type.toString().startsWith("armor")
                ? TRIANGULATED.computeIfAbsent(type, quads -> new RenderType(quads.toString(), VertexFormat.Mode.TRIANGLES))
                : type;
    }
}
