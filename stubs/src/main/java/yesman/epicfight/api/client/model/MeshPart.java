/* Stand-in for Epic Fight's MeshPart: the vertices baked from one model part. */
package yesman.epicfight.api.client.model;

import java.util.List;

public class MeshPart {
    private final List<VertexBuilder> vertices;

    public MeshPart(List<VertexBuilder> vertices) {
        this.vertices = vertices;
    }

    public List<VertexBuilder> getVertices() {
        return this.vertices;
    }
}
