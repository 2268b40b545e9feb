// Stand-in for Minecraft 1.19.2's com.mojang.math.Matrix4f: only the scale on each axis, which is all the mod's pose stacks change.
package com.mojang.math;

public final class Matrix4f {
    public float m00 = 1, m11 = 1, m22 = 1;

    public Matrix4f() {
    }

    public Matrix4f(Matrix4f other) {
        m00 = other.m00;
        m11 = other.m11;
        m22 = other.m22;
    }
}
