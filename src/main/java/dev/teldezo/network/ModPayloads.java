/*
 * Registers this mod's network payloads and handles each one when it arrives. Client-bound
 * handlers defer their work to the main thread and either write frame data into fixture block
 * entities at the listed positions or pass the payload to a client cache. Server-bound handlers
 * first range-check the payload fields and drop bad packets silently. They then require the
 * sender's open menu to point at the same position and the block entity there to have the expected
 * type, with controllers also needing mayControl and sometimes a mode. Mutations that throw
 * IllegalArgumentException are shown to the sender by reject, and a successful library-changing
 * pattern command is saved and broadcast.
 */
package dev.teldezo.network;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.client.PatternLibraryClientCache;
import dev.teldezo.client.ShowClientCache;
import dev.teldezo.client.SmartHomeClientCache;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.menu.RedstoneInterfaceMenu;
import dev.teldezo.pattern.PatternLibraryData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string passed to registrar is the protocol version under which every payload below
        // is registered.
        PayloadRegistrar registrar = event.registrar("7");
        // playToClient registers payloads the server sends, and playToServer registers payloads
        // the client sends; each is paired with its codec and handler.
        registrar.playToClient(RgbNetworkFramePayload.TYPE, RgbNetworkFramePayload.STREAM_CODEC, ModPayloads::handleNetworkFrame);
        registrar.playToClient(SmartHomeSyncPayload.TYPE, SmartHomeSyncPayload.STREAM_CODEC, ModPayloads::handleSmartHomeSync);
        registrar.playToServer(SetControllerStatePayload.TYPE, SetControllerStatePayload.STREAM_CODEC, ModPayloads::handleControllerState);
        registrar.playToServer(
            SetRedstoneInterfacePayload.TYPE,
            SetRedstoneInterfacePayload.STREAM_CODEC,
            ModPayloads::handleRedstoneInterface
        );
        registrar.playToServer(SetScreenTransformPayload.TYPE, SetScreenTransformPayload.STREAM_CODEC, ModPayloads::handleScreenTransform);
        registrar.playToServer(
            SetScreenTestPatternPayload.TYPE,
            SetScreenTestPatternPayload.STREAM_CODEC,
            ModPayloads::handleScreenTestPattern
        );
        registrar.playToClient(
            PatternLibrarySyncPayload.TYPE,
            PatternLibrarySyncPayload.STREAM_CODEC,
            ModPayloads::handlePatternLibrarySync
        );
        registrar.playToServer(ZoneCommandPayload.TYPE, ZoneCommandPayload.STREAM_CODEC, ModPayloads::handleZoneCommand);
        registrar.playToServer(PatternCommandPayload.TYPE, PatternCommandPayload.STREAM_CODEC, ModPayloads::handlePatternCommand);
        registrar.playToServer(SmartEditPayload.TYPE, SmartEditPayload.STREAM_CODEC, ModPayloads::handleSmartEdit);
        registrar.playToClient(SpotlightFramePayload.TYPE, SpotlightFramePayload.STREAM_CODEC, ModPayloads::handleSpotlightFrame);
        registrar.playToClient(ShowSyncPayload.TYPE, ShowSyncPayload.STREAM_CODEC, ModPayloads::handleShowSync);
        registrar.playToServer(ShowUpdatePayload.TYPE, ShowUpdatePayload.STREAM_CODEC, ModPayloads::handleShowUpdate);
        registrar.playToServer(
            ControllerSettingsPayload.TYPE,
            ControllerSettingsPayload.STREAM_CODEC,
            ModPayloads::handleControllerSettings
        );
        registrar.playToServer(ShowCommandPayload.TYPE, ShowCommandPayload.STREAM_CODEC, ModPayloads::handleShowCommand);
    }

    /**
     * positions and states are parallel: the state at index i goes to the fixture at position i. A
     * position whose block entity is not a FixtureBlockEntity is skipped, and every fixture
     * receives the same intervalTicks.
     */
    private static void handleSpotlightFrame(SpotlightFramePayload payload, IPayloadContext context) {
        // The loop runs inside enqueueWork so that block entities are read on the main game
        // thread.
        context.enqueueWork(() -> {
            var level = context.player().level();
            for (int index = 0; index < payload.positions().size(); index++) {
                var entity = level.getBlockEntity(payload.positions().get(index));
                if (entity instanceof FixtureBlockEntity fixture) {
                    fixture.applyClientSpot(payload.states()[index], payload.intervalTicks());
                }
            }
        });
    }

    /**
     * The whole payload is handed to ShowClientCache on the main thread.
     */
    private static void handleShowSync(ShowSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ShowClientCache.accept(payload));
    }

    /**
     * Returns the controller only when the sender's open ControllerMenu is for this exact
     * position, a ControllerBlockEntity is there and mayControl passes, and null otherwise. The
     * show update, settings and show command handlers use it and stop on null.
     */
    private static ControllerBlockEntity editableController(IPayloadContext context, BlockPos pos) {
        if (context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(pos)
            && context.player().level().getBlockEntity(pos) instanceof ControllerBlockEntity controller
            && controller.mayControl(context.player())
        ) {
            return controller;
        }
        return null;
    }

    private static void handleShowUpdate(ShowUpdatePayload payload, IPayloadContext context) {
        ControllerBlockEntity controller = editableController(context, payload.controllerPos());
        if (controller == null) {
            return;
        }
        // An IllegalArgumentException from parsing the NBT in ShowNbt.load or from setShowProgram
        // is sent back to the sender, and the program is left as it was.
        try {
            controller.setShowProgram(ShowNbt.load(payload.program()));
        } catch (IllegalArgumentException rejected) {
            reject(context, rejected);
        }
    }

    private static void handleControllerSettings(ControllerSettingsPayload payload, IPayloadContext context) {
        // The BPM range 20 to 400 is inclusive and is checked before the controller lookup, so 19
        // or 401 drops the packet with no other setting applied.
        if (payload.beatsPerMinute() < 20 || payload.beatsPerMinute() > 400) {
            return;
        }
        ControllerBlockEntity controller = editableController(context, payload.controllerPos());
        if (controller == null) {
            return;
        }
        controller.setEnabled(payload.enabled());
        controller.setBeatsPerMinute(payload.beatsPerMinute());
        controller.setDebugMode(payload.debugMode());
        controller.setColoredLightingEnabled(payload.coloredLightingEnabled());
        // The rescan is requested only after the other settings are written, so it runs with the
        // new enabled and colour-lighting values.
        if (payload.requestRescan()) {
            controller.requestNetworkScan();
        }
    }

    private static void handleShowCommand(ShowCommandPayload payload, IPayloadContext context) {
        ControllerBlockEntity controller = editableController(context, payload.controllerPos());
        if (controller == null) {
            return;
        }
        try {
            // Action codes are GO to RESTART. Any other code is ignored and does nothing.
            switch (payload.action()) {
                case ShowCommandPayload.GO -> controller.showGo();
                case ShowCommandPayload.BACK -> controller.showBack();
                case ShowCommandPayload.RELEASE -> controller.showRelease();
                // JUMP is the only action that uses argument; the other actions ignore it.
                case ShowCommandPayload.JUMP -> controller.showJump(payload.argument());
                case ShowCommandPayload.RESTART -> controller.restartProgramClock();
                default -> {
                }
            }
        } catch (IllegalArgumentException rejected) {
            reject(context, rejected);
        }
    }

    private static void handleSmartEdit(SmartEditPayload payload, IPayloadContext context) {
        // Bounds are checked before any lookup. Keys and names may be at most MAX_NAME_LENGTH
        // chars, intArg must be within ±1000, and action must be 0 to MAX_ACTION. Failing packets
        // are dropped silently.
        if (payload.action() < 0 || payload.action() > SmartEditPayload.MAX_ACTION
            || payload.targetKey().length() > SmartHomeModel.MAX_NAME_LENGTH
            || payload.name().length() > SmartHomeModel.MAX_NAME_LENGTH
            || payload.intArg() < -1_000 || payload.intArg() > 1_000
        ) {
            return;
        }
        // Besides the menu and permission checks, the controller must be in smart-home mode.
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mode().isSmartHome()
            && controller.mayControl(context.player()))) {
            return;
        }
        try {
            switch (payload.action()) {
                case SmartEditPayload.GROUP_CREATE -> {
                    // The new group is placed straight into the target room.
                    controller.createSmartGroup(payload.name(), payload.intArg());
                    controller.addGroupToRoom(payload.name(), payload.targetKey());
                }
                case SmartEditPayload.GROUP_DELETE -> controller.deleteGroup(payload.targetKey());
                case SmartEditPayload.GROUP_PRIORITY ->
                    controller.setGroupPriority(payload.targetKey(), payload.intArg());
                // The wire state is converted with toState before it reaches the controller.
                case SmartEditPayload.GROUP_STATE ->
                    controller.setGroupState(payload.targetKey(), payload.state().toState());
                case SmartEditPayload.FIXTURE_ASSIGN -> {
                    // Fixture ownership is checked here, so a fixture id from another network is
                    // rejected with a message instead of being assigned.
                    if (!controller.ownsFixture(payload.fixtureId())) {
                        throw new IllegalArgumentException("That fixture is not on this network");
                    }
                    controller.assignFixtureToRoom(payload.targetKey(), payload.fixtureId());
                }
                case SmartEditPayload.FIXTURE_UNASSIGN -> controller.unassignFixture(payload.fixtureId());
                case SmartEditPayload.SCENE_CAPTURE -> controller.captureScene(payload.name());
                case SmartEditPayload.SCENE_APPLY -> controller.applyScene(payload.targetKey());
                case SmartEditPayload.SCENE_DELETE -> controller.deleteScene(payload.targetKey());
                case SmartEditPayload.SCENE_RENAME ->
                    controller.renameScene(payload.targetKey(), payload.name());
                default -> {
                }
            }
        } catch (IllegalArgumentException rejected) {
            reject(context, rejected);
        }
    }

    private static void handlePatternLibrarySync(PatternLibrarySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PatternLibraryClientCache.accept(payload));
    }

    private static void handlePatternCommand(PatternCommandPayload payload, IPayloadContext context) {
        // The action range comes from the payload constants: CREATE up to MAX_ACTION, the highest
        // code.
        if (payload.action() < PatternCommandPayload.CREATE || payload.action() > PatternCommandPayload.MAX_ACTION
            || payload.name().length() > SmartHomeModel.MAX_NAME_LENGTH
            || payload.patternKey().length() > SmartHomeModel.MAX_NAME_LENGTH
            || payload.zoneKey().length() > SmartHomeModel.MAX_NAME_LENGTH
        ) {
            return;
        }
        // The level must also be a ServerLevel, because the pattern library is stored as per-level
        // data reached through PatternLibraryData.get.
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mode().isSmartHome()
            && controller.mayControl(context.player()))
            || !(context.player().level() instanceof ServerLevel level)) {
            return;
        }
        // The library is shared by the whole level rather than stored on this controller, so every
        // controller in the level sees the same patterns.
        var data = PatternLibraryData.get(level);
        var library = data.library();
        try {
            switch (payload.action()) {
                case PatternCommandPayload.CREATE -> library.create(payload.name(), payload.values().toPattern());
                case PatternCommandPayload.UPDATE -> library.update(payload.patternKey(), payload.values().toPattern());
                case PatternCommandPayload.RENAME -> library.rename(payload.patternKey(), payload.name());
                case PatternCommandPayload.DELETE -> library.delete(payload.patternKey());
                case PatternCommandPayload.DUPLICATE ->
                    library.duplicate(payload.patternKey(), payload.name());
                case PatternCommandPayload.APPLY_TO_ZONE -> {
                    // require and requireZone throw IllegalArgumentException for unknown keys, and
                    // that exception is reported through reject.
                    var pattern = library.require(payload.patternKey());
                    var zone = controller.smartHome().requireZone(payload.zoneKey());
                    // The pattern's lighting state is layered with over onto the zone's current
                    // state before it is stored on the room.
                    controller.setRoomState(zone.key(), pattern.toLightingState().over(zone.state()));
                    // Applying a pattern leaves the library unchanged, so this returns before the
                    // save mark and the library broadcast.
                    return;
                }
                default -> {
                }
            }
        } catch (IllegalArgumentException rejected) {
            reject(context, rejected);
            // A rejected command returns here, so nothing is marked changed and no sync is sent.
            return;
        }
        // The data is marked changed before the broadcast, which carries data.revision() with the
        // library.
        data.changed();
        PatternLibrarySync.broadcast(level);
    }

    private static void reject(IPayloadContext context, IllegalArgumentException rejected) {
        // Only a ServerPlayer can receive the message. An exception without a message is shown as
        // "Rejected" in red on the action bar overlay.
        if (context.player() instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(
                Component.literal(rejected.getMessage() == null ? "Rejected" : rejected.getMessage())
                    .withStyle(ChatFormatting.RED)
            );
        }
    }

    private static void handleSmartHomeSync(SmartHomeSyncPayload payload, IPayloadContext context) {
        // The payload is handed to SmartHomeClientCache on the main thread.
        context.enqueueWork(() -> SmartHomeClientCache.accept(payload));
    }

    /**
     * colors is one flat array for all fixtures, and each fixture reads a slice of
     * fixtureLengths[index] entries starting at offset. For example, lengths 3 and 5 give offsets
     * 0 and 3.
     */
    private static void handleNetworkFrame(RgbNetworkFramePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            int offset = 0;
            for (int index = 0; index < payload.fixturePositions().size(); index++) {
                int mappedLength = payload.fixtureLengths()[index];
                var entity = context.player().level().getBlockEntity(payload.fixturePositions().get(index));
                if (entity instanceof FixtureBlockEntity fixture) {
                    fixture.applyClientNetworkFrame(
                        payload.colors(),
                        offset,
                        mappedLength,
                        payload.enabled(),
                        payload.coloredLightingEnabled()
                    );
                }
                // The offset advances even when the position holds no fixture, which keeps later
                // slices aligned. When enabled is false the offset stays 0, so every fixture is
                // called with offset 0.
                if (payload.enabled()) {
                    offset += mappedLength;
                }
            }
        });
    }

    private static void handleRedstoneInterface(SetRedstoneInterfacePayload payload, IPayloadContext context) {
        // mode is an ordinal into RedstoneInterfaceMode.values(), so only 0 up to values().length
        // - 1 is accepted.
        RedstoneInterfaceMode[] modes = RedstoneInterfaceMode.values();
        if (payload.mode() < 0 || payload.mode() >= modes.length) {
            return;
        }
        // The sender's open RedstoneInterfaceMenu must be for this position, and a
        // RedstoneInterfaceBlockEntity must be there.
        if (!(context.player().containerMenu instanceof RedstoneInterfaceMenu menu
            && menu.interfacePos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof RedstoneInterfaceBlockEntity redstoneInterface)) {
            return;
        }
        redstoneInterface.configure(modes[payload.mode()], payload.inverted(), payload.targetName());
    }

    private static void handleControllerState(SetControllerStatePayload payload, IPayloadContext context) {
        // Every field is range-checked before any lookup. BPM and speed ranges are inclusive,
        // width must be above 0 and at most 1, and effect and easing must be valid enum ordinals.
        if (payload.red() < 0 || payload.red() > 255
            || payload.green() < 0 || payload.green() > 255
            || payload.blue() < 0 || payload.blue() > 255
            || payload.effect() < 0 || payload.effect() >= EffectType.values().length
            || payload.beatsPerMinute() < 20 || payload.beatsPerMinute() > 400
            || !Float.isFinite(payload.speed()) || payload.speed() < 0F || payload.speed() > 64.0F
            || !Float.isFinite(payload.width()) || payload.width() <= 0F || payload.width() > 1.0F
            || payload.easing() < 0 || payload.easing() >= Easing.values().length) {
            return;
        }
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mayControl(context.player()))) {
            return;
        }
        // The colour, enabled flag, program, shape and flags are all applied from one packet,
        // after all of the checks above have passed.
        controller.setColor(new RgbColor(payload.red(), payload.green(), payload.blue()));
        controller.setEnabled(payload.enabled());
        controller.setProgram(EffectType.values()[payload.effect()], payload.beatsPerMinute());
        controller.setProgramShape(
            payload.speed(),
            payload.width(),
            Easing.values()[payload.easing()],
            null
        );
        controller.setDebugMode(payload.debugMode());
        controller.setColoredLightingEnabled(payload.coloredLightingEnabled());
        if (payload.requestRescan()) {
            controller.requestNetworkScan();
        }
    }

    private static void handleScreenTransform(SetScreenTransformPayload payload, IPayloadContext context) {
        // Only rotation codes 0 to 3 are accepted.
        if (payload.rotation() < 0 || payload.rotation() > 3) {
            return;
        }
        // Screen settings also require the controller to be in screen mode.
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mode().isScreen()
            && controller.mayControl(context.player()))) {
            return;
        }
        controller.configureScreen(payload.rotation(), payload.flipHorizontal(), payload.flipVertical());
    }

    private static void handleScreenTestPattern(SetScreenTestPatternPayload payload, IPayloadContext context) {
        // Only test pattern codes 0 to 2 are accepted.
        if (payload.pattern() < 0 || payload.pattern() > 2) {
            return;
        }
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mode().isScreen()
            && controller.mayControl(context.player()))) {
            return;
        }
        controller.showScreenTestPattern(payload.pattern());
    }

    private static void handleZoneCommand(ZoneCommandPayload payload, IPayloadContext context) {
        if (payload.action() < 0 || payload.action() > ZoneCommandPayload.MAX_ACTION
            || payload.zoneKey().length() > SmartHomeModel.MAX_NAME_LENGTH
            || payload.name().length() > SmartHomeModel.MAX_NAME_LENGTH) {
            return;
        }
        if (!(context.player().containerMenu instanceof ControllerMenu menu
            && menu.controllerPos().equals(payload.pos())
            && context.player().level().getBlockEntity(payload.pos()) instanceof ControllerBlockEntity controller
            && controller.mode().isSmartHome()
            && controller.mayControl(context.player()))) {
            return;
        }
        try {
            switch (payload.action()) {
                case ZoneCommandPayload.CREATE -> {
                    // The zone cap, the most zones a sync carries, is enforced here before the
                    // room is created.
                    if (controller.smartHome().zones().size() >= SmartHomeSyncPayload.MAX_ZONES) {
                        throw new IllegalArgumentException(
                            "A controller can hold at most 64 zones"
                        );
                    }
                    controller.createSmartRoom(payload.name());
                }
                case ZoneCommandPayload.DELETE -> controller.deleteSmartRoom(payload.zoneKey());
                case ZoneCommandPayload.RENAME -> controller.renameSmartRoom(payload.zoneKey(), payload.name());
                case ZoneCommandPayload.SET_STATE -> controller.setRoomState(payload.zoneKey(), payload.state().toState());
                case ZoneCommandPayload.REORDER -> {
                    int zones = controller.smartHome().zones().size();
                    // The target index must name an existing slot. With 5 zones, indexes 0 to 4
                    // are accepted and 5 is rejected with a message.
                    if (payload.targetIndex() < 0 || payload.targetIndex() >= zones) {
                        throw new IllegalArgumentException("Zone position is out of range");
                    }
                    controller.moveSmartRoom(payload.zoneKey(), payload.targetIndex());
                }
                default -> {
                }
            }
        } catch (IllegalArgumentException rejected) {
            reject(context, rejected);
        }
    }

    /**
     * The class holds only static members and is never instantiated.
     */
    private ModPayloads() {
    }
}
