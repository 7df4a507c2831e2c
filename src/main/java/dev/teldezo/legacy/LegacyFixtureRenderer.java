/*
 * Draws fixture tiles: spotlight tiles go to LegacySpotlightClient, and other tiles draw one
 * layered surface for each face bit set in surfaceFaces. Each face gets a base quad colored by the
 * block's registry path, then either a 4x4 panel grid or a strip of pixel segments plus arms
 * toward linked neighbours. All geometry goes through quad and vertex, which map face-local u, v
 * and depth in 0..1 to block-local positions under the translation made in the render method.
 */
package dev.teldezo.legacy;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
final class LegacyFixtureRenderer extends TileEntitySpecialRenderer<LegacyFixtureTile> {
    /**
     * True only for spotlight tiles, which the tile also gives an unbounded render box.
     */
    @Override
    public boolean func_188185_a(LegacyFixtureTile tile) { return tile.isSpotlight(); }

    @Override
    public void func_192841_a(LegacyFixtureTile tile, double x, double y, double z, float partial, int destroy, float alpha) {
        LegacySpotlightKind spotlight = tile.spotlightKind();
        if (spotlight != null) {
            LegacySpotlightClient.render(tile, spotlight, x, y, z, partial);
            return;
        }
        if (tile.surfaceFaces() == 0) return;
        // Each state call before the face loop is undone after it in reverse order, so any new
        // state change needs a matching pair. The lightmap call pins both coordinates at 240 so
        // surfaces ignore world light.
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179090_x();
        GlStateManager.func_179129_p();
        GlStateManager.func_179140_f();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        for (EnumFacing face : EnumFacing.values()) if ((tile.surfaceFaces() & LegacySurfaceTopology.faceBit(face)) != 0) renderFace(tile, face);
        GlStateManager.func_179145_e();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();
    }

    /**
     * Depth layers keep parts apart: base at 0.002, arms at 0.011 and pixels at 0.012 from the
     * block side the surface sits on. The base quad is drawn even when the tile has zero pixels.
     */
    private static void renderFace(LegacyFixtureTile tile, EnumFacing normal) {
        int faceBit = LegacySurfaceTopology.faceBit(normal);
        boolean panel = (tile.panelSurfaceFaces() & faceBit) != 0;
        boolean diffuseMaterial = (tile.diffusedSurfaceFaces() & faceBit) != 0;
        quad(normal, 0.0, 0.0, 1.0, 1.0, 0.002, surfaceBaseColor(tile), 255);
        if (tile.logicalPixels() == 0) return;
        if (panel) {
            // 4x4 grid of pixels covering the face
            for (int pixel = 0; pixel < 16; pixel++) {
                // Row-major index: pixel 6 gives px 2 and py 1, so with the 0.025 pad u spans
                // 0.525 to 0.725. Missing colors read as 0, so a short array leaves black cells.
                int px = pixel % 4, py = pixel / 4;
                double pad=diffuseMaterial?0.010:0.025;
                double u0=px/4.0+pad,v0=py/4.0+pad,u1=(px+1)/4.0-pad,v1=(py+1)/4.0-pad;
                quad(normal,u0,v0,u1,v1,0.012,tile.packedColor(pixel),tile.isNetworkEnabled()?255:120);
            }
        } else {
            // Segments run along u when the preferred-axis bit is set and along v otherwise; only
            // strip faces get arms.
            boolean horizontal = (tile.preferredSurfaceAxes() & faceBit) != 0;
            if (horizontal) drawHorizontalPixels(tile, normal);
            else drawVerticalPixels(tile, normal);
            boolean[] arms=connectedEdges(tile,normal);
            for(int edge=0;edge<arms.length;edge++) if(arms[edge]) drawArm(tile,normal,edge);
        }
    }

    private static int surfaceBaseColor(LegacyFixtureTile tile) {
        if(tile.func_145831_w()==null) return 0x15151C;
        String path=tile.func_145831_w().func_180495_p(tile.func_174877_v()).func_177230_c().getRegistryName().func_110623_a();
        if(path.equals("iron_led_profile")) return 0xA7ADB2;
        if(path.equals("copper_led_profile")) return 0xB87333;
        if(path.equals("deepslate_brick_led_profile")) return 0x41464C;
        if(path.equals("quartz_led_profile")) return 0xE8E3D5;
        if(path.equals("rgb_string_lights")) return 0x34251B;
        return 0x15151C;
    }

    /**
     * Index t matches position t in tangents(normal). Each link's offset is dotted with each
     * tangent direction, and a positive value marks that edge, so offset (1, 0, -1) marks both the
     * east and the north edge. INSIDE links on this same normal are skipped.
     */
    private static boolean[] connectedEdges(LegacyFixtureTile tile,EnumFacing normal){
        boolean[] result=new boolean[4];
        if(tile.func_145831_w()==null) return result;
        for(LegacySurfaceTopology.Link link:LegacySurfaceTopology.activeLinks(tile.func_145831_w(),tile.func_174877_v(),tile)){
            if(link.kind==LegacySurfaceTopology.LinkKind.INSIDE&&link.normal==normal) continue;
            BlockPos offset=link.pos.func_177973_b(tile.func_174877_v());
            // mark every tangent edge the linked position lies toward
            for(int t=0;t<4;t++){
                EnumFacing tangent=LegacySurfaceTopology.tangents(normal)[t];
                if(offset.func_177958_n()*tangent.func_82601_c()+offset.func_177956_o()*tangent.func_96559_d()+offset.func_177952_p()*tangent.func_82599_e()>0) result[t]=true;
            }
        }
        return result;
    }

    /**
     * With 4 pixels, segment 1 spans u 0.258 to 0.492 after the 0.008 inset.
     */
    private static void drawHorizontalPixels(LegacyFixtureTile tile, EnumFacing face) {
        int segments = Math.max(1, tile.logicalPixels()); double inset=0.008;
        for (int i = 0; i < segments; i++)
            quad(face, i / (double) segments + inset, 0.36, (i + 1) / (double) segments - inset, 0.64, 0.012, tile.packedColor(i), tile.isNetworkEnabled() ? 255 : 100);
    }

    private static void drawVerticalPixels(LegacyFixtureTile tile, EnumFacing face) {
        int segments = Math.max(1, tile.logicalPixels()); double inset=0.008;
        for (int i = 0; i < segments; i++)
            quad(face, 0.36, i / (double) segments + inset, 0.64, (i + 1) / (double) segments - inset, 0.012, tile.packedColor(i), tile.isNetworkEnabled() ? 255 : 100);
    }

    /**
     * Edges 0 to 3 cover the low-v, high-u, high-v and low-u halves of the face.
     */
    private static void drawArm(LegacyFixtureTile tile,EnumFacing face,int edge){
        int color=tile.averagePackedColor();
        if(edge==0) quad(face,0.36,0.00,0.64,0.50,0.0110,color,255);
        if(edge==1) quad(face,0.50,0.36,1.00,0.64,0.0110,color,255);
        if(edge==2) quad(face,0.36,0.50,0.64,1.00,0.0110,color,255);
        if(edge==3) quad(face,0.00,0.36,0.50,0.64,0.0110,color,255);
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 floats and draws each quad as its own tessellator batch.
     */
    private static void quad(EnumFacing face,double u0,double v0,double u1,double v1,double d,int color,int alpha){
        float red=((color>>>16)&0xFF)/255.0f,green=((color>>>8)&0xFF)/255.0f,blue=(color&0xFF)/255.0f;
        Tessellator tess=Tessellator.func_178181_a(); BufferBuilder buffer=tess.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS,DefaultVertexFormats.field_181706_f);
        vertex(buffer,face,u0,v0,d,red,green,blue,alpha); vertex(buffer,face,u1,v0,d,red,green,blue,alpha);
        vertex(buffer,face,u1,v1,d,red,green,blue,alpha); vertex(buffer,face,u0,v1,d,red,green,blue,alpha); tess.func_78381_a();
    }

    /**
     * Depth runs inward from the block side opposite the normal, so an UP surface sits at y = d.
     * NORTH and EAST mirror u so that it runs left to right when seen from the normal's side.
     */
    private static void vertex(BufferBuilder b,EnumFacing face,double u,double v,double d,float red,float green,float blue,int alpha){
        double x,y,z;
        switch(face){
            case DOWN: x=u;y=1-d;z=1-v;break;
            case UP: x=u;y=d;z=v;break;
            case NORTH: x=1-u;y=v;z=1-d;break;
            case SOUTH: x=u;y=v;z=d;break;
            case WEST: x=1-d;y=v;z=u;break;
            case EAST: x=d;y=v;z=1-u;break;
            default: throw new IllegalStateException();
        }
        b.func_181662_b(x,y,z).func_181666_a(red,green,blue,alpha/255.0f).func_181675_d();
    }
}
