// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.vertex.VertexConsumer: nothing is drawn, so each step only hands on the chain.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

public interface VertexConsumer {
    default VertexConsumer m_85982_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    default void m_5752_() {
    }
}
