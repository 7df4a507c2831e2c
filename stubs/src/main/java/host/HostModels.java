// Plain stand-in for the game's model loading: reads blockstates, models and item model definitions from the class path, bakes block and standalone models, and lists what is named but missing.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.math.Quadrant;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.cuboid.CuboidFace;
import net.minecraft.client.resources.model.cuboid.FaceBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.HostClientRegistry;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Blockstate {@code variants} (keys {@code prop=value,...}, "" for every state; {@code x}/{@code y} turn the model as
 * SpotlightAim's facing matrix does) or {@code multipart} ({@code when} one value per property), or a custom model
 * {@code type}; models with their {@code parent} chain, {@code textures} (slot, {@code #slot} or texture id) and
 * {@code elements} (from, to, faces with texture and {@code tintindex}); item model definitions naming a model.
 * Ids in the game's own namespace "minecraft" are the game's and are neither read nor reported.
 */
final class HostModels {
    private static final Map<String, String> MISSING = new LinkedHashMap<>();
    private static final Map<Identifier, Model> MODELS = new HashMap<>();
    private static final Map<String, Boolean> TEXTURES = new HashMap<>();
    private static int blockstates;
    private static int items;
    private static int models;

    private HostModels() {
    }

    /** A model with its parents resolved: texture slots and the elements it draws. */
    private record Model(Identifier debugName, TextureSlots slots, Map<String, String> textures, JsonArray elements) implements ResolvedModel {
        @Override
        public TextureSlots getTopTextureSlots() {
            return slots;
        }
    }

    private record Part(List<BakedQuad> quads, Material.Baked particleMaterial) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(Direction direction) {
            // All quads come back for the null direction and none for any face, so nothing is
            // culled against neighbouring blocks; the game files each quad that has a cullface
            // under that face's direction instead.
            return direction == null ? quads : List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Ambient occlusion is always on here, whereas the game takes it from the model's
            // "ambientocclusion" flag.
            return true;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }

    private static final ModelBaker BAKER = new ModelBaker() {
        @Override
        public ResolvedModel getModel(Identifier id) {
            return model(id, "model " + id);
        }

        @Override
        public Materials materials() {
            return (slots, slot, model) -> material((Model) model, slot);
        }
    };

    /**
     * Reads every registered block's blockstate and item's model definition, bakes the block models and the
     * registered standalone models. Returns how many block models were baked.
     */
    static int bake() {
        MISSING.clear();
        MODELS.clear();
        TEXTURES.clear();
        blockstates = items = models = 0;
        for (Block block : Block.hostAll()) {
            Identifier id = Identifier.parse(block.hostId());
            if (id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) continue;
            JsonObject json = read("assets/" + id.getNamespace() + "/blockstates/" + id.getPath() + ".json", "blockstate " + id, "block " + id);
            if (json == null) continue;
            blockstates++;
            Minecraft.getInstance().getBlockRenderer().hostPutModel(block, blockModel(block, json, "blockstate " + id));
        }
        for (DeferredRegister<?> register : DeferredRegister.hostAll()) {
            if (!register.getRegistryKey().location().getPath().equals("item")) continue;
            for (var holder : register.getEntries()) {
                Identifier id = holder.getId();
                JsonObject json = read("assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json", "item model definition " + id, "item " + id);
                if (json == null) continue;
                items++;
                model(Identifier.parse(json.getAsJsonObject("model").get("model").getAsString()), "item model definition " + id);
            }
        }
        HostClientRegistry.standaloneModels().forEach((key, unbaked) -> {
            if (unbaked.kind().equals("block_state_model_part")) {
                Minecraft.getInstance().getModelManager().hostPut(key, part(model(unbaked.location(), "standalone model " + key.getName()), ModelState.IDENTITY));
            }
        });
        for (RenderType type : RenderType.hostCreated()) {
            for (Identifier texture : type.setup().textures().values()) {
                textureExists(texture, "assets/" + texture.getNamespace() + "/" + texture.getPath(), "render type " + type.name());
            }
        }
        return blockstates;
    }

    /** One line of what was read, then one line per resource named but not held. */
    static String report() {
        StringBuilder out = new StringBuilder(String.format("resources: %d blockstates, %d item model definitions, %d models, %d textures read; missing %d%n",
                blockstates, items, models, TEXTURES.values().stream().filter(found -> found).count(), MISSING.size()));
        MISSING.forEach((what, namer) -> out.append("missing ").append(what).append(" (named by ").append(namer).append(")\n"));
        return out.toString();
    }

    private static BlockStateModel blockModel(Block block, JsonObject json, String namer) {
        JsonObject first = json;
        if (json.has("variants")) {
            JsonElement value = json.getAsJsonObject("variants").entrySet().iterator().next().getValue();
            first = value.isJsonArray() ? value.getAsJsonArray().get(0).getAsJsonObject() : value.getAsJsonObject();
        }
        if (first.has("type")) return custom(first.deepCopy(), namer);
        boolean multipart = json.has("multipart");
        List<Map.Entry<Map<String, String>, BlockStateModelPart>> choices = new ArrayList<>();
        if (multipart) {
            for (JsonElement each : json.getAsJsonArray("multipart")) {
                JsonObject entry = each.getAsJsonObject();
                Map<String, String> when = new HashMap<>();
                // Each "when" value is kept as one string and compared exactly, so the game's
                // "a|b" alternatives and its OR/AND conditions are not read as such here.
                if (entry.has("when")) entry.getAsJsonObject("when").entrySet().forEach(e -> when.put(e.getKey(), e.getValue().getAsString()));
                choices.add(Map.entry(when, variant(entry.get("apply"), namer)));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("variants").entrySet()) {
                Map<String, String> when = new HashMap<>();
                for (String pair : entry.getKey().split(",")) if (!pair.isEmpty()) when.put(pair.split("=")[0], pair.split("=")[1]);
                choices.add(Map.entry(when, variant(entry.getValue(), namer)));
            }
        }
        return new BlockStateModel() {
            @Override
            public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
                for (Map.Entry<Map<String, String>, BlockStateModelPart> choice : choices) {
                    if (!matches(block, state, choice.getKey())) continue;
                    parts.add(choice.getValue());
                    if (!multipart) return;
                }
            }

            @Override
            public Material.Baked particleMaterial() {
                return choices.get(0).getValue().particleMaterial();
            }

            @Override
            public int materialFlags() {
                return 0;
            }
        };
    }

    /** A registered custom model type reads the blockstate's other fields through its MapCodec, names the models it needs and bakes. */
    private static BlockStateModel custom(JsonObject json, String namer) {
        MapCodec<? extends CustomUnbakedBlockStateModel> codec =
                HostClientRegistry.blockStateModelTypes().get(Identifier.parse(json.remove("type").getAsString()));
        if (codec == null) throw new IllegalStateException(namer + ": unknown model type");
        try {
            CustomUnbakedBlockStateModel unbaked = codec.hostDecode(TagParser.parseCompoundFully(json.toString())).getOrThrow();
            unbaked.resolveDependencies(model -> model(model, namer));
            return unbaked.bake(BAKER);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException failure) {
            throw new IllegalStateException("cannot read " + namer + ": " + failure.getMessage(), failure);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean matches(Block block, BlockState state, Map<String, String> when) {
        for (Map.Entry<String, String> entry : when.entrySet()) {
            Property property = block.getStateDefinition().getProperty(entry.getKey());
            if (property == null || !property.getName(state.getValue(property)).equals(entry.getValue())) return false;
        }
        return true;
    }

    /** A variant's model turned by x (about the X axis) then y (about the Y axis), in degrees, about the block centre. */
    private static BlockStateModelPart variant(JsonElement element, String namer) {
        // Only the first model of a weighted list is used; the game picks among the entries by
        // weight. The game's "uvlock" flag is not read either.
        JsonObject variant = element.isJsonArray() ? element.getAsJsonArray().get(0).getAsJsonObject() : element.getAsJsonObject();
        Matrix4f turn = new Matrix4f().rotateY((float) Math.toRadians(-(variant.has("y") ? variant.get("y").getAsInt() : 0)))
                .rotateX((float) Math.toRadians(-(variant.has("x") ? variant.get("x").getAsInt() : 0)));
        return part(model(Identifier.parse(variant.get("model").getAsString()), namer), new ModelState() {
            @Override
            public Matrix4fc transformation() {
                return turn;
            }
        });
    }

    private static Model model(Identifier id, String namer) {
        Model known = MODELS.get(id);
        if (known != null) return known;
        boolean game = id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE);
        JsonObject json = game ? null : read("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json", "model " + id, namer);
        if (json != null) models++;
        else json = new JsonObject();
        // Game models are neither read nor given parents here, so a model whose parent is a game
        // model such as block/cube_all inherits no elements and bakes to no quads unless it lists
        // its own.
        Model parent = json.has("parent") ? model(Identifier.parse(json.get("parent").getAsString()), "model " + id) : null;
        Map<String, String> textures = new LinkedHashMap<>(parent == null ? Map.of() : parent.textures());
        if (json.has("textures")) json.getAsJsonObject("textures").entrySet().forEach(e -> textures.put(e.getKey(), e.getValue().getAsString()));
        Map<String, Material> slots = new HashMap<>();
        for (String slot : textures.keySet()) {
            String value = textures.get(slot);
            for (int depth = 0; value != null && value.startsWith("#") && depth < textures.size(); depth++) value = textures.get(value.substring(1));
            if (value == null || value.startsWith("#")) continue;
            Identifier texture = Identifier.parse(value);
            textureExists(texture, "assets/" + texture.getNamespace() + "/textures/" + texture.getPath() + ".png", "model " + id);
            slots.put(slot, new Material(texture));
        }
        JsonArray elements = json.has("elements") ? json.getAsJsonArray("elements") : parent == null ? new JsonArray() : parent.elements();
        Model model = new Model(id, new TextureSlots(slots), textures, elements);
        MODELS.put(id, model);
        return model;
    }

    /** The texture in a slot ("name" or "#name"); a slot the model does not fill is reported and drawn with the game's missing texture. */
    private static Material.Baked material(Model model, String slot) {
        String name = slot.startsWith("#") ? slot.substring(1) : slot;
        Material material = model.slots().getMaterial(name);
        if (material != null) return new Material.Baked(material);
        if (!MISSING.containsKey("model " + model.debugName())) MISSING.putIfAbsent("texture #" + name + " in " + model.debugName(), "model " + model.debugName());
        return new Material.Baked(new Material(Identifier.withDefaultNamespace("missingno")));
    }

    private static BlockStateModelPart part(Model model, ModelState state) {
        List<BakedQuad> quads = new ArrayList<>();
        for (JsonElement each : model.elements()) {
            JsonObject element = each.getAsJsonObject();
            Vector3f from = vector(element.getAsJsonArray("from"));
            Vector3f to = vector(element.getAsJsonArray("to"));
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject("faces").entrySet()) {
                JsonObject face = entry.getValue().getAsJsonObject();
                int tint = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
                String texture = face.get("texture").getAsString();
                // Face "uv", face "rotation" and "cullface" are not read, nor are element
                // "rotation" and "shade", which is always true here; the game reads all of them
                // from the model.
                quads.add(FaceBakery.bakeQuad(BAKER, from, to, new CuboidFace(null, tint, texture, null, Quadrant.R0),
                        material(model, texture), Direction.byName(entry.getKey()), state, null, true, 0));
            }
        }
        return new Part(List.copyOf(quads), material(model, "particle"));
    }

    private static Vector3f vector(JsonArray array) {
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    private static void textureExists(Identifier texture, String file, String namer) {
        if (texture.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) return;
        boolean found = TEXTURES.computeIfAbsent(file, path -> HostModels.class.getClassLoader().getResource(path) != null);
        if (!found) MISSING.putIfAbsent("texture " + file, namer);
    }

    /** The JSON object in a resource file, or null (reported as missing {@code what}) when there is none. */
    private static JsonObject read(String file, String what, String namer) {
        try (InputStream in = HostModels.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                MISSING.putIfAbsent(what, namer);
                return null;
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException failure) {
            throw new IllegalStateException("cannot read " + file + ": " + failure.getMessage(), failure);
        }
    }
}
