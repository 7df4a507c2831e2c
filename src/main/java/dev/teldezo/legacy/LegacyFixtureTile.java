/*
 * Holds a fixture's packed RGB pixel colors, a network-enabled flag, face bitmasks describing
 * which block sides carry a surface and how, and spotlight pose state. Color and on/off changes go
 * through syncFrame, which requests a block update and, on the server, rechecks light when the
 * level changes. Face edits go through syncTopology, which marks the tile changed and refreshes
 * LegacySurfaceTopology around it. The update tag and packet carry the full NBT, so clients
 * rebuild state through the same read path.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.show.SpotAttributes;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraftforge.common.util.Constants;

class LegacyFixtureTile extends TileEntity implements ITickable {
    /**
     * Length is the logical pixel count; Arrays.copyOf resizing keeps leading colors and
     * zero-fills new slots.
     */
    private int[] colors = new int[1];
    private boolean networkEnabled;
    /**
     * Face masks use LegacySurfaceTopology.faceBit; disabledSurfacePorts uses portBit.
     */
    private int surfaceFaces,panelSurfaceFaces,diffusedSurfaceFaces,preferredSurfaceAxes,disabledSurfacePorts;
    /**
     * Starting at -1 makes the first server-side syncFrame always recheck light.
     */
    private int lastLight=-1;
    /**
     * spotTo is the latest pose, and spotFrom is where interpolation starts at world time
     * spotStart; spotInterval stays at least 1 so clientSpot never divides by zero.
     */
    private long spotState=SpotAttributes.HOME.pack();private SpotAttributes spotFrom=SpotAttributes.HOME,spotTo=SpotAttributes.HOME;private long spotStart;private int spotInterval=1;

    /**
     * Uses the same rule as resizeForBlockState, so a block change is picked up without a face
     * edit.
     */
    @Override
    public void func_73660_a() {
        if (field_145850_b == null) return;
        int expected = basePixels();
        if(panelSurfaceFaces!=0) expected=Math.max(expected,16);
        if (colors.length != expected) colors = Arrays.copyOf(colors, expected);
    }

    int logicalPixels() { return colors.length; }

    @Nullable LegacySpotlightKind spotlightKind(){
        if(field_145850_b==null) return null;IBlockState s=field_145850_b.func_180495_p(field_174879_c);return s.func_177230_c() instanceof LegacySpotlightBlock?((LegacySpotlightBlock)s.func_177230_c()).kind():null;
    }
    boolean isSpotlight(){return spotlightKind()!=null;}
    /**
     * Repeating the current packed value does nothing; otherwise the interval is clamped to at
     * least 1 and the change is saved and synced.
     */
    void applySpot(long packed,int interval){if(spotState==packed)return;spotState=packed;spotInterval=Math.max(1,interval);func_70296_d();syncFrame();}
    // interpolates from the previous spot state toward the latest one over spotInterval ticks
    SpotAttributes clientSpot(float partial){if(field_145850_b==null)return spotTo;double p=(field_145850_b.func_82737_E()-spotStart+partial)/spotInterval;return p>=1?spotTo:spotFrom.lerp(spotTo,p);}    @Override public AxisAlignedBB getRenderBoundingBox(){return isSpotlight()?INFINITE_EXTENT_AABB:super.getRenderBoundingBox();}
    @Override public double func_145833_n(){return isSpotlight()?65536.0D:super.func_145833_n();}

    /**
     * Out-of-range indexes read as 0, which the renderer relies on for panel cells past the array.
     */
    int packedColor(int index) {
        return index >= 0 && index < colors.length ? colors[index] : 0;
    }

    int[] colors() {
        return colors.clone();
    }

    boolean isNetworkEnabled() {
        return networkEnabled;
    }

    int surfaceFaces(){return surfaceFaces;}
    int panelSurfaceFaces(){return panelSurfaceFaces;}
    int diffusedSurfaceFaces(){return diffusedSurfaceFaces;}
    int preferredSurfaceAxes(){return preferredSurfaceAxes;}
    int disabledSurfacePorts(){return disabledSurfacePorts;}

    /**
     * Per-channel integer mean, truncated: 0xFF0000 and 0x0000FF average to 0x7F007F.
     */
    int averagePackedColor() {
        if(colors.length==0)return 0;long r=0,g=0,b=0;for(int c:colors){r+=(c>>>16)&255;g+=(c>>>8)&255;b+=c&255;}return((int)(r/colors.length)<<16)|((int)(g/colors.length)<<8)|(int)(b/colors.length);
    }

    /**
     * The brightest channel of the average is scaled to 0..15, rounding up: peak 1 gives 1, peak
     * 255 gives 15 and peak 0 gives 0. The result is 0 while the tile is off the network.
     */
    int lightLevel(){int c=averagePackedColor();int peak=Math.max((c>>>16)&255,Math.max((c>>>8)&255,c&255));return networkEnabled?Math.min(15,(peak*15+254)/255):0;}
    /**
     * Fails if the face already exists. A panel face grows colors to 16. The preferred-axis bit is
     * set when the player's facing, or NORTH without a player, is a tangent of the normal.
     */
    boolean addSurfaceFace(EnumFacing normal,boolean panel,boolean diffused,@Nullable EntityPlayer player){
        int bit=LegacySurfaceTopology.faceBit(normal);if((surfaceFaces&bit)!=0)return false;
        surfaceFaces|=bit;if(panel)panelSurfaceFaces|=bit;if(diffused)diffusedSurfaceFaces|=bit;
        if(panel&&colors.length<16)colors=Arrays.copyOf(colors,16);
        EnumFacing facing=player==null?EnumFacing.NORTH:player.func_174811_aO();if(LegacySurfaceTopology.tangentIndex(normal,facing)>=0)preferredSurfaceAxes|=bit;
        resizeForBlockState();syncTopology();return true;
    }
    /**
     * Clears the face from all four face masks and from its four ports. Removing the last face on
     * the server removes the block; otherwise topology is refreshed.
     */
    boolean removeSurfaceFace(EnumFacing normal){
        int bit=LegacySurfaceTopology.faceBit(normal);if((surfaceFaces&bit)==0)return false;
        surfaceFaces&=~bit;panelSurfaceFaces&=~bit;diffusedSurfaceFaces&=~bit;preferredSurfaceAxes&=~bit;
        for(EnumFacing tangent:LegacySurfaceTopology.tangents(normal))disabledSurfacePorts&=~LegacySurfaceTopology.portBit(normal,tangent);
        if(surfaceFaces==0&&field_145850_b!=null&&!field_145850_b.field_72995_K)field_145850_b.func_175698_g(field_174879_c);else syncTopology();return true;
    }
    /**
     * portBit 0 marks an invalid pair. Returns true when the port is enabled after the flip.
     */
    boolean toggleSurfacePort(EnumFacing normal,EnumFacing tangent){
        int bit=LegacySurfaceTopology.portBit(normal,tangent);if(bit==0||(surfaceFaces&LegacySurfaceTopology.faceBit(normal))==0)return false;
        disabledSurfacePorts^=bit;syncTopology();return(disabledSurfacePorts&bit)==0;
    }
    void setAllSurfaceFacesDiffused(boolean diffused){diffusedSurfaceFaces=diffused?surfaceFaces:0;resizeForBlockState();syncTopology();}
    /**
     * Server only; removing the last unsupported face removes the block.
     */
    void pruneUnsupportedFaces(){if(field_145850_b==null||field_145850_b.field_72995_K)return;for(EnumFacing face:EnumFacing.values())if((surfaceFaces&LegacySurfaceTopology.faceBit(face))!=0&&!LegacySurfaceTopology.canSupport(field_145850_b,field_174879_c,face))removeSurfaceFace(face);}

    /**
     * Rejects the whole frame if colors.length values from offset do not fit: 8 pixels at offset
     * 510 of a 512-entry frame need 518, so the tile stays unchanged and off. An off tile always
     * syncs once it is enabled.
     */
    void applyFrame(int[] frame, int offset, double brightness) {
        if (offset < 0 || offset + colors.length > frame.length) return;
        boolean changed = !networkEnabled;
        for (int i = 0; i < colors.length; i++) {
            int scaled = scale(frame[offset + i], brightness);
            changed |= colors[i] != scaled;
            colors[i] = scaled;
        }
        networkEnabled = true;
        if (changed) syncFrame();
    }

    void turnOff() {
        boolean changed = networkEnabled;
        networkEnabled = false;
        for (int color : colors) {
            changed |= color != 0;
        }
        if (changed) {
            Arrays.fill(colors, 0);
            syncFrame();
        }
    }

    /**
     * One pixel without a world or fixture block; LED profile blocks derive the count from the
     * block state.
     */
    private int basePixels() {
        IBlockState state=field_145850_b==null?null:field_145850_b.func_180495_p(field_174879_c);
        if(state==null||!(state.func_177230_c() instanceof LegacyFixtureBlock))return 1;
        if(state.func_177230_c() instanceof LegacyLedProfileBlock)return ((LegacyLedProfileBlock)state.func_177230_c()).pixels(state);
        return ((LegacyFixtureBlock)state.func_177230_c()).pixels();
    }

    private void resizeForBlockState(){
        int expected=basePixels();if(panelSurfaceFaces!=0)expected=Math.max(expected,16);if(colors.length!=expected)colors=Arrays.copyOf(colors,expected);
    }

    /**
     * Clamps brightness to 0..1 and rounds each channel; 0x804020 at 0.5 becomes 0x402010.
     */
    private static int scale(int packedRgb, double brightness) {
        double clamped = Math.max(0.0D, Math.min(1.0D, brightness));
        int red = (int) Math.round(((packedRgb >>> 16) & 0xFF) * clamped);
        int green = (int) Math.round(((packedRgb >>> 8) & 0xFF) * clamped);
        int blue = (int) Math.round((packedRgb & 0xFF) * clamped);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * The light recheck runs only on the server, and only when lightLevel differs from lastLight.
     */
    private void syncFrame() {
        if (field_145850_b == null) return;
        IBlockState state = field_145850_b.func_180495_p(field_174879_c);
        field_145850_b.func_184138_a(
                field_174879_c,
                state,
                state,
                2
        );
        int light = lightLevel();
        if (!field_145850_b.field_72995_K && light != lastLight) {
            lastLight = light;
            field_145850_b.func_175664_x(field_174879_c);
        }
    }
    private void syncTopology(){func_70296_d();if(field_145850_b!=null)LegacySurfaceTopology.refreshAround(field_145850_b,field_174879_c);}

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        tag.func_74783_a("colors", colors);
        tag.func_74757_a("enabled", networkEnabled);
        tag.func_74768_a("surface_faces",surfaceFaces);
        tag.func_74768_a("surface_panel_faces",panelSurfaceFaces);
        tag.func_74768_a("surface_diffused_faces",diffusedSurfaceFaces);
        tag.func_74768_a("surface_axes",preferredSurfaceAxes);
        tag.func_74768_a("surface_disabled_ports",disabledSurfacePorts);
        tag.func_74772_a("spot",spotState);tag.func_74768_a("spot_interval",spotInterval);
        return tag;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        int[] loaded = tag.func_74759_k("colors");
        // A missing colors tag resets the tile to a single black pixel.
        this.colors = tag.func_150297_b("colors", Constants.NBT.TAG_INT_ARRAY) ? loaded.clone() : new int[1];
        this.networkEnabled = tag.func_74767_n("enabled");
        this.surfaceFaces=tag.func_74762_e("surface_faces");this.panelSurfaceFaces=tag.func_74762_e("surface_panel_faces");this.diffusedSurfaceFaces=tag.func_74762_e("surface_diffused_faces");this.preferredSurfaceAxes=tag.func_74762_e("surface_axes");this.disabledSurfacePorts=tag.func_74762_e("surface_disabled_ports");
        // On the client, spotFrom is read through clientSpot(0) before spotStart and spotInterval
        // change, so a pose that arrives mid-transition continues from where the old one had
        // reached. The server jumps straight to the new pose, and without a spot tag the spot
        // fields keep their values.
        if(tag.func_74764_b("spot")){long p=tag.func_74763_f("spot");if(field_145850_b!=null&&field_145850_b.field_72995_K){spotFrom=clientSpot(0);spotTo=SpotAttributes.unpack(p);spotStart=field_145850_b.func_82737_E();}else spotFrom=spotTo=SpotAttributes.unpack(p);spotState=p;spotInterval=Math.max(1,tag.func_74762_e("spot_interval"));}
    }

    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    /**
     * Reads the full tag, then requests a re-render of this one block position.
     */
    @Override
    public void onDataPacket(NetworkManager network, SPacketUpdateTileEntity packet) {
        func_145839_a(packet.func_148857_g());
        if (field_145850_b != null) field_145850_b.func_175704_b(field_174879_c, field_174879_c);
    }
}
