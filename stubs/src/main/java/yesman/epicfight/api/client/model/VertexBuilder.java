/* Stand-in for Epic Fight's VertexBuilder: one mesh vertex, naming its entry in the mesh's positions. */
package yesman.epicfight.api.client.model;

public class VertexBuilder {
    public final int position;

    public VertexBuilder(int position) {
        this.position = position;
    }
}
