/* Stand-in for Epic Fight's SkinnedMesh: triangles whose positions follow the joints bound to them. */
package yesman.epicfight.api.client.model;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh implements Mesh {
    private final List<Vector3f> positions;
    private final List<Vector3f> normals;
    private final int[][] affectingJoints;
    private final Map<String, MeshPart> parts;
    /** Stands for the buffers Epic Fight uploads to the GPU. */
    private boolean uploaded;

    public SkinnedMesh(List<Vector3f> positions, List<Vector3f> normals, int[][] affectingJoints, Map<String, MeshPart> parts) {
        this.positions = positions;
        this.normals = normals;
        this.affectingJoints = affectingJoints;
        this.parts = parts;
    }

    public void initialize() {
        this.uploaded = true;
    }

    public void destroy() {
        this.uploaded = false;
    }

    public MeshPart getPart(String name) {
        return this.parts.get(name);
    }

    public int[][] affectingJointIndices() {
        return this.affectingJoints;
    }

    /** Each vertex is moved by the mean of its joints' poses, then by the pose stack. */
    public void drawPosed(PoseStack poseStack, VertexConsumer consumer, DrawingFunction drawingFunction, int light,
                          float r, float g, float b, float a, int overlay, Armature armature, OpenMatrix4f[] poses) {
        if (!this.uploaded) {
            throw new IllegalStateException("Drawing a mesh that is not initialized");
        }
        for (MeshPart part : this.parts.values()) {
            for (VertexBuilder vertex : part.getVertices()) {
                Vector3f rest = this.positions.get(vertex.position);
                Vector3f position = new Vector3f();
                Vector3f normal = new Vector3f();
                // Each joint bound to the vertex counts equally, and the sum is then divided by
                // the joint count; Epic Fight's SkinnedMesh blends a vertex's joints by per-vertex
                // weights.
                for (int joint : this.affectingJoints[vertex.position]) {
                    position.add(poses[joint].transformPosition(rest, new Vector3f()));
                    normal.add(poses[joint].transformDirection(this.normals.get(vertex.position), new Vector3f()));
                }
                position.div(this.affectingJoints[vertex.position].length);
                poseStack.last().transformPosition(position);
                poseStack.last().transformDirection(normal).normalize();
                drawingFunction.draw(consumer, position, normal, light, r, g, b, a, overlay);
            }
        }
    }
}
