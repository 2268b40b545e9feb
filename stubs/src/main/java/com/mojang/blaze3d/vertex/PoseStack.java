// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.vertex.PoseStack: a real stack of poses that keeps their scale.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        poses.addLast(new Pose(new Matrix4f(m_85850_().pose)));
    }

    public void m_85849_() {
        poses.removeLast();
    }

    /**
     * Only the diagonal is scaled; the game multiplies the whole pose by a scale matrix.
     */
    public void m_85841_(float x, float y, float z) {
        Matrix4f pose = m_85850_().pose;
        pose.m00 *= x;
        pose.m11 *= y;
        pose.m22 *= z;
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_85861_() {
            return pose;
        }
    }
}
