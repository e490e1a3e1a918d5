/* Stand-in for Epic Fight's VanillaModelTransformer: bakes a vanilla armor model at rest into a skinned mesh, every
 * drawn cube as 12 triangles in a mesh part named by the model part's key, bound to the joint of its root part. */
package yesman.epicfight.api.client.model.transformer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import yesman.epicfight.api.client.model.MeshPart;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;

public class VanillaModelTransformer {
    /** Legs bend at the knee, 18 pixels below the neck in model space. */
    private static final float KNEE_Y = 18.0F / 16.0F;
    private static final int[] TRIANGLES = {0, 1, 2, 0, 2, 3};

    private final List<Vector3f> positions = new ArrayList<>();
    private final List<Vector3f> normals = new ArrayList<>();
    private final List<int[]> joints = new ArrayList<>();
    private final Map<String, MeshPart> parts = new LinkedHashMap<>();

    public SkinnedMesh transformArmorModel(HumanoidModel<?> model) {
        VanillaModelTransformer bake = new VanillaModelTransformer();
        bake.part("head", model.head, new Matrix4f(), 9, 9);
        bake.part("hat", model.hat, new Matrix4f(), 9, 9);
        bake.part("body", model.body, new Matrix4f(), 8, 8);
        bake.part("right_arm", model.rightArm, new Matrix4f(), 11, 11);
        bake.part("left_arm", model.leftArm, new Matrix4f(), 16, 16);
        bake.part("right_leg", model.rightLeg, new Matrix4f(), 1, 2);
        bake.part("left_leg", model.leftLeg, new Matrix4f(), 4, 5);
        return new SkinnedMesh(bake.positions, bake.normals, bake.joints.toArray(int[][]::new), bake.parts);
    }

    private void part(String key, ModelPart part, Matrix4f parent, int joint, int belowKneeJoint) {
        if (!part.visible) {
            return;
        }
        Matrix4f pose = new Matrix4f(parent).translate(part.x / 16.0F, part.y / 16.0F, part.z / 16.0F)
                .rotateZYX(part.zRot, part.yRot, part.xRot).scale(part.xScale, part.yScale, part.zScale);
        List<VertexBuilder> vertices = new ArrayList<>();
        for (ModelPart.Cube cube : part.skipDraw ? List.<ModelPart.Cube>of() : part.cubes()) {
            for (ModelPart.Polygon polygon : cube.polygons) {
                Vector3f normal = pose.transformDirection(polygon.normal(), new Vector3f()).normalize();
                for (int corner : TRIANGLES) {
                    Vector3f position = pose.transformPosition(new Vector3f(polygon.vertices()[corner]).div(16.0F));
                    vertices.add(new VertexBuilder(this.positions.size()));
                    this.positions.add(position);
                    this.normals.add(normal);
                    this.joints.add(new int[] {position.y > KNEE_Y ? belowKneeJoint : joint});
                }
            }
        }
        if (!vertices.isEmpty()) {
            this.parts.put(key, new MeshPart(vertices));
        }
        part.children().forEach((childKey, child) -> this.part(childKey, child, pose, joint, belowKneeJoint));
    }
}
