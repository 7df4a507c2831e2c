// Plain stand-in for the game's launcher: finds the mod's classes and draws a recorded frame for the runner.
package host;

import foundry.veil.api.client.render.VeilRenderer;
import foundry.veil.api.client.render.light.data.LightData;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderRecorder;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.HostCapabilities;
import net.neoforged.neoforge.client.HostClientRegistry;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.HostNetwork;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.joml.Matrix4f;

final class HostFrame {
    private static final double VIEW_DISTANCE = 64.0;

    private HostFrame() {
    }

    /** Classes under the class-path root(s) holding {@code marker} (a directory or a jar) whose class file mentions {@code descriptor}. */
    static List<Class<?>> annotatedClasses(String marker, String descriptor) {
        ClassLoader loader = HostFrame.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(marker))) {
                Path root = url.getProtocol().equals("jar") ? jarRoot(URI.create(url.toString().split("!")[0] + "!/"))
                        : Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                        String name = root.relativize(file).toString().replace(".class", "").replace('/', '.').replace('\\', '.');
                        classes.add(Class.forName(name, false, loader));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException failure) {
            throw new IllegalStateException("cannot scan the mod's classes: " + failure, failure);
        }
        return classes;
    }

    private static Path jarRoot(URI jar) throws IOException {
        try {
            return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
        } catch (java.nio.file.FileSystemAlreadyExistsException opened) {
            return FileSystems.getFileSystem(jar).getPath("/");
        }
    }

    /** One line: what the mod registered (J1). */
    static String registrySummary(ModContainer container) {
        StringBuilder text = new StringBuilder("registered:");
        for (DeferredRegister<?> register : DeferredRegister.hostAll()) {
            if (!register.getNamespace().equals(container.getModId())) continue;
            text.append(' ').append(register.getRegistryKey().location().getPath()).append(' ').append(register.getEntries().size()).append(',');
        }
        int capabilities = HostCapabilities.registered().values().stream().mapToInt(List::size).sum();
        text.append(" payloads ").append(HostNetwork.registrations().size())
                .append(", capabilities ").append(capabilities)
                .append(", configs ").append(container.hostConfigs().size())
                .append(", pipelines ").append(HostClientRegistry.pipelines().size())
                .append(", block-state model types ").append(HostClientRegistry.blockStateModelTypes().size())
                .append(", tinted blocks ").append(HostClientRegistry.allTintSources().size())
                .append(", block-entity renderers ").append(HostClientRegistry.blockEntityRenderers().size());
        if (ModList.get().isLoaded("veil")) text.append(", veil lights ").append(VeilRenderer.hostInstance().getLightRenderer().hostLightCount());
        return text.toString();
    }

    /** The colours the block's tint sources give at pos on the client (runs of one colour as #RRGGBBxN), or null when untinted. */
    static String clientColours(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        List<BlockTintSource> sources = HostClientRegistry.tintSources(state.getBlock());
        if (sources.isEmpty()) return null;
        StringBuilder text = new StringBuilder();
        int run = 0;
        int last = 0;
        for (int i = 0; i <= sources.size(); i++) {
            int colour = i < sources.size() ? sources.get(i).colorInWorld(state, level, pos) & 0xFFFFFF : -1;
            if (i > 0 && colour != last) {
                text.append(String.format(Locale.ROOT, "#%06X", last)).append(run > 1 ? "x" + run : "").append(' ');
                run = 0;
            }
            last = colour;
            run++;
        }
        return text.toString().strip();
    }

    /**
     * One frame from the player's eyes: RenderLevelStageEvent for every stage, then block models and
     * block-entity renderers within view; the recorder's summary plus lights goes to the file.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String render(LocalPlayer player, Path file) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) throw new HostRunner.CommandError("no client level");
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        RenderRecorder.begin();
        Matrix4f modelView = new Matrix4f().rotateX((float) Math.toRadians(player.getXRot()))
                .rotateY((float) Math.toRadians(player.getYRot() + 180.0F));
        // The projection always uses a 70-degree field of view and a fixed 16:9 aspect, not the
        // player's FOV setting and window size as the game does. The far plane is four view
        // distances, which is 256 blocks.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, (float) VIEW_DISTANCE * 4);
        // Culling here is a cone test around the view vector, not a real frustum. A point is kept
        // when it is within 64 blocks and either closer than its size plus one, or its direction
        // has a cosine above 0.45 with the view, which is roughly 63 degrees off-axis.
        RenderLevelStageEvent.Frustum frustum = box -> visible(eye, view, box.getCenter(), box.getSize());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            // All stages are posted back to back before anything is drawn. The game posts each
            // stage at its own point in the frame, with world rendering in between.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, mc.gameRenderer.getMainCamera(), modelView, projection, frustum));
        }
        int models = 0;
        int entities = 0;
        for (LevelChunk chunk : List.copyOf(level.hostChunks().values())) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                if (sections[index].hasOnlyAir()) continue;
                int baseX = chunk.getPos().getMinBlockX();
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                int baseZ = chunk.getPos().getMinBlockZ();
                // Every non-air block with a model is recorded whole. Hidden faces between
                // neighbours are not culled, as they would be in chunk meshing.
                for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                    BlockState state = sections[index].getBlockState(x, y, z);
                    if (state.isAir()) continue;
                    BlockStateModel model = mc.getBlockRenderer().getBlockModel(state);
                    BlockPos pos = new BlockPos(baseX + x, baseY + y, baseZ + z);
                    if (model == null || !visible(eye, view, Vec3.atCenterOf(pos), 1.0)) continue;
                    RenderRecorder.recordBlockModel(level, pos, state, model, HostClientRegistry.tintSources(state.getBlock()),
                            packedLight(level, pos));
                    models++;
                }
            }
            for (BlockEntity entity : List.copyOf(chunk.getBlockEntities().values())) {
                BlockEntityRendererProvider provider = HostClientRegistry.blockEntityRenderers().get(entity.getType());
                if (provider == null) continue;
                // A new renderer is built for each block entity in every frame. The game creates
                // block-entity renderers once when resources load and reuses them.
                BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context());
                // A renderer that asks to render off-screen is still dropped beyond 64 blocks
                // here, because its size is the view distance rather than an exemption from
                // culling.
                if (!visible(eye, view, Vec3.atCenterOf(entity.getBlockPos()), renderer.shouldRenderOffScreen() ? VIEW_DISTANCE : 1.0)) continue;
                // The partial tick is always 0, so renderers see the block entity exactly at its
                // last tick state, with no interpolation.
                RenderRecorder.recordBlockEntity(entity, renderer, 0.0F, packedLight(level, entity.getBlockPos()));
                entities++;
            }
        }
        StringBuilder text = new StringBuilder(RenderRecorder.summary());
        text.append(String.format(Locale.ROOT, "camera %.2f %.2f %.2f yaw %.1f pitch %.1f%n", eye.x, eye.y, eye.z, player.getYRot(), player.getXRot()));
        for (Map.Entry<BlockPos, Integer> light : level.getLightEngine().hostSources().entrySet()) {
            text.append("light source ").append(light.getKey().toShortString()).append(" level ").append(light.getValue()).append('\n');
        }
        if (ModList.get().isLoaded("veil")) {
            for (LightData light : VeilRenderer.hostInstance().getLightRenderer().hostLights()) text.append("veil light ").append(light.hostDescribe()).append('\n');
        }
        try { // the mod's own one-line status, found by name so the host does not depend on the mod
            Object status = Class.forName("dev.teldezo.client.lighting.ColoredLightManager").getMethod("diagnosticStatus").invoke(null);
            text.append("coloured light: ").append(status).append('\n');
        } catch (ReflectiveOperationException | LinkageError absent) {
        }
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.writeString(file, text);
        return "rendered " + RenderRecorder.submissions().size() + " submissions (" + models + " block models, " + entities
                + " block entities) to " + file;
    }

    private static boolean visible(Vec3 eye, Vec3 view, Vec3 centre, double size) {
        Vec3 to = centre.subtract(eye);
        double distance = to.length();
        if (distance > VIEW_DISTANCE) return false;
        return distance < size + 1.0 || to.dot(view) / distance > 0.45;
    }

    private static int packedLight(ClientLevel level, BlockPos pos) {
        // Sky light is always packed as full (15) regardless of the world, and only block light
        // comes from the light engine. For example, block light 7 packs as 7<<4 | 15<<20 = 112 +
        // 15728640 = 15728752.
        return level.getLightEngine().getBlockLight(pos) << 4 | 15 << 20;
    }
}
