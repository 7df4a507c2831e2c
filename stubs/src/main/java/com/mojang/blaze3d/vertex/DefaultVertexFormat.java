// Plain stand-in for Minecraft: the stock vertex layouts.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** position 12 + colour 4. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);
    /** position 12 + uv 8 + colour 4. */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 24);
    /** position 12 + colour 4 + uv 8 + overlay 4 + light 4 + normal 4. */
    public static final VertexFormat ENTITY = new VertexFormat("ENTITY", 36);
    /** position 12 + colour 4 + uv 8 + light 4 + normal 4. */
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", 32);
}
