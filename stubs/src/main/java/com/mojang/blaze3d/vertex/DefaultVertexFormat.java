// Stand-in for Minecraft 1.19.2's com.mojang.blaze3d.vertex.DefaultVertexFormat: the two formats the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85817_ = new VertexFormat();
}
