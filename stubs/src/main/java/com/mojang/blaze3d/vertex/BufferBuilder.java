// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.vertex.BufferBuilder: no renderer, so vertices are dropped.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }
}
