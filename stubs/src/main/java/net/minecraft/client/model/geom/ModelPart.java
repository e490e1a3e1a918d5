/* Stand-in for Minecraft 1.21.1's ModelPart: cubes and named children, posed, scaled and drawn as quads. */
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** Epic Fight widens these two fields by an access transformer; the stand-in hands them out. */
    public List<Cube> cubes() {
        return this.cubes;
    }

    public Map<String, ModelPart> children() {
        return this.children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!this.visible) {
            return;
        }
        poseStack.pushPose();
        poseStack.last().translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F)
                .rotateZYX(this.zRot, this.yRot, this.xRot).scale(this.xScale, this.yScale, this.zScale);
        for (Cube cube : this.skipDraw ? List.<Cube>of() : this.cubes) {
            for (Polygon polygon : cube.polygons) {
                // The normal goes through the pose matrix and is renormalized, where Minecraft
                // uses the pose's own normal matrix, which gives other directions under unequal
                // scales.
                Vector3f normal = poseStack.last().transformDirection(polygon.normal(), new Vector3f()).normalize();
                for (Vector3f vertex : polygon.vertices()) {
                    Vector3f position = poseStack.last().transformPosition(new Vector3f(vertex).div(16.0F));
                    // Every vertex gets texture coordinates 0, 0 in this stub, where Minecraft
                    // writes each vertex's own UV from the cube's texture offset.
                    consumer.addVertex(position.x, position.y, position.z, color, 0.0F, 0.0F, overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
        this.children.values().forEach(child -> child.render(poseStack, consumer, light, overlay, color));
        poseStack.popPose();
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x;
        this.y = pose.y;
        this.z = pose.z;
        this.xRot = pose.xRot;
        this.yRot = pose.yRot;
        this.zRot = pose.zRot;
    }

    public PartPose getInitialPose() {
        return this.initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public record Polygon(Vector3f[] vertices, Vector3f normal) {
    }

    public static final class Cube {
        /** Corner i has bit 0 set for maxX, bit 1 for maxY and bit 2 for maxZ; faces in -X, +X, -Y, +Y, -Z, +Z order. */
        private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};


        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        public final Polygon[] polygons = new Polygon[FACES.length];

        /**
         * Takes only a corner and a size; Minecraft's cube also takes a texture offset, inflation
         * and mirroring, none of which exist here.
         */
        public Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = minX + sizeX;
            this.maxY = minY + sizeY;
            this.maxZ = minZ + sizeZ;
            for (int face = 0; face < FACES.length; face++) {
                Vector3f[] vertices = new Vector3f[4];
                for (int corner = 0; corner < 4; corner++) {
                    int bits = FACES[face][corner];
                    vertices[corner] = new Vector3f((bits & 1) == 0 ? this.minX : this.maxX,
                            (bits & 2) == 0 ? this.minY : this.maxY, (bits & 4) == 0 ? this.minZ : this.maxZ);
                }
                this.polygons[face] = new Polygon(vertices, new Vector3f().setComponent(face / 2, face % 2 == 0 ? -1.0F : 1.0F));
            }
        }
    }
}
