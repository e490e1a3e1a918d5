/* Stand-in for Minecraft 1.21.1's PoseStack: a stack of JOML pose matrices (last() stands for last().pose()). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.add(new Matrix4f());
    }

    public void pushPose() {
        this.poses.addLast(new Matrix4f(this.poses.getLast()));
    }

    public void popPose() {
        this.poses.removeLast();
    }

    public Matrix4f last() {
        return this.poses.getLast();
    }
}
