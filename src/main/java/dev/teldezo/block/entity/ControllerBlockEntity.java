/*
 * Drives one lighting controller on the server: each rendering tick, serverTick takes a cached
 * network scan, refreshed every 20 ticks or on request. It fills a frame of packed 0xRRGGBB pixels
 * from the show renderer, the program engine, the manual buffer, the screen buffer or the
 * smart-home resolver. It charges energy for that frame when required, then hands it to the
 * scanned fixtures and to clients. Most public setters change persistent settings and set
 * nextUpdateTick to zero so the next server tick renders at once. writeProgramIntoLive and
 * readLiveIntoProgram keep the program fields and the live cue's layer 0 as mirrors of each other.
 * smartRevision and showRevision counters drive throttled sync packets to players whose controller
 * menu is open at this position.
 */
package dev.teldezo.block.entity;

import dev.teldezo.block.ControllerBlock;
import dev.teldezo.config.TeldeZoConfig;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.network.FaultCode;
import dev.teldezo.domain.network.NetworkFault;
import dev.teldezo.domain.network.PixelAddress;
import dev.teldezo.domain.power.PowerBudget;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.program.ProgramEngine;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.FocusPosition;
import dev.teldezo.domain.show.ShowCue;
import dev.teldezo.domain.show.ShowLayout;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.domain.show.ShowRenderer;
import dev.teldezo.domain.show.SpotAttributes;
import dev.teldezo.domain.smarthome.SmartGroup;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.domain.smarthome.SmartResolver;
import dev.teldezo.domain.smarthome.SmartScene;
import dev.teldezo.domain.smarthome.SmartZone;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.network.LoadedControllerIndex;
import dev.teldezo.network.NetworkIdentity;
import dev.teldezo.network.PatternLibrarySync;
import dev.teldezo.network.RgbNetworkFramePayload;
import dev.teldezo.network.ScreenLayout;
import dev.teldezo.network.ShowSyncPayload;
import dev.teldezo.network.SmartHomeSyncPayload;
import dev.teldezo.network.SpotlightFramePayload;
import dev.teldezo.network.WorldNetworkScanner;
import dev.teldezo.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Holds both the persistent controller settings and the transient per-tick render state.
 * serverTick is the only place that renders. Changes made between ticks only take effect on the
 * next rendering tick.
 */
public final class ControllerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Used both as the field default and as the load fallback, so new and legacy controllers start
     * switched off.
     */
    private static final boolean DEFAULT_ENABLED = false;
    /**
     * Created once in the constructor from the block state's tier: capacity comes from the tier,
     * transfer limits from its native cable tier.
     */
    private final SimpleEnergyHandler energy;
    /**
     * Exposes 39 read-only int slots to the menu; values are read live from the fields on every
     * get.
     */
    private final ContainerData menuData;
    /**
     * Random for a freshly placed controller; loadAdditional replaces it with the saved id, or a
     * new random one if none was saved.
     */
    private UUID networkId = UUID.randomUUID();
    private UUID owner;
    /**
     * Default primary colour; loadAdditional falls back to the same value when no colour was
     * saved.
     */
    private RgbColor color = new RgbColor(255, 80, 20);
    /**
     * Null means "no explicit secondary": programSecondary then derives the complement of color,
     * so the secondary follows later primary changes.
     */
    private RgbColor secondaryColor;
    private EffectType effect = EffectType.SOLID;
    private double programSpeed = SmartLightingState.DEFAULT_SPEED;
    private double programWidth = SmartLightingState.DEFAULT_WIDTH;
    private Easing programEasing = SmartLightingState.DEFAULT_EASING;
    /**
     * Kept within 20..400 by setProgram, setBeatsPerMinute and loadAdditional.
     */
    private int beatsPerMinute = 120;
    /**
     * Game tick from which program phase is counted. setProgram, setAlarmActive and
     * restartProgramClock reset it to now; setBeatsPerMinute shifts it to keep the beat phase.
     */
    private long programEpoch;
    /**
     * Random per controller and persisted, so seeded effects look the same after a reload.
     */
    private long programSeed = UUID.randomUUID().getLeastSignificantBits();
    private boolean enabled = DEFAULT_ENABLED;
    private boolean coloredLightingEnabled;
    private boolean alarmActive;
    /**
     * Overwritten from every scan and never saved; isAlarmActive ORs it with the manual alarm
     * flag.
     */
    private boolean sensorAlarmActive;
    private boolean debugMode;
    /**
     * Product of the power-derived brightness and redstone brightness for the last tick; 0 when
     * output is off. Menu slot 14 shows it times 1000.
     */
    private double suppliedBrightness = 1.0D;
    private int reachablePixels;
    private int maximumPixels;
    private int rackModules;
    private int effectiveRefreshRate;
    /**
     * Replaced by a fresh mutable copy of the scan's faults on every rendering tick, so NO_POWER
     * and UNDERVOLTAGE can be appended without touching the scan.
     */
    private List<NetworkFault> faults = List.of();
    /**
     * serverTick returns early while game time is below this; setting it to 0 forces a render on
     * the next server tick.
     */
    private long nextUpdateTick;
    /**
     * Next tick at which a rescan is due; 0 forces one on the next rendering tick.
     */
    private long nextNetworkScanTick;
    /**
     * Throttles setChanged from serverTick to once per 20 ticks.
     */
    private long nextPersistenceTick;
    /**
     * Incremented once per broadcast frame; not persisted, so it restarts from 0 after a reload.
     */
    private long visualSequence;
    /**
     * Null until the first rendering tick, which is why the endpoint and fixture accessors return
     * empty lists before then.
     */
    private WorldNetworkScanner.ScanResult cachedScan;
    /**
     * Reused render target for the show and program engines; its length always equals the last
     * scan's pixel count after resizeFrames.
     */
    private int[] programFrame = new int[0];
    /**
     * Edited by setManualPixel and the fill methods but never shown directly; showManual copies it
     * into displayedManualFrame.
     */
    private int[] stagedManualFrame = new int[0];
    private int[] displayedManualFrame = new int[0];
    /**
     * While true, serverTick skips both engines and displays displayedManualFrame. setProgram,
     * setShowProgram and the show navigation methods clear it.
     */
    private boolean manualMode;
    /**
     * Game-second index (game time / 20) that externalCommits counts within; Long.MIN_VALUE
     * guarantees the first showManual opens a new window.
     */
    private long externalCommitWindow = Long.MIN_VALUE;
    private int externalCommits;
    /**
     * Quarter turns, always 0..3 after Math.floorMod in configureScreen and loadAdditional.
     */
    private int screenRotation;
    private boolean screenFlipHorizontal;
    private boolean screenFlipVertical;
    private ScreenLayout screenLayout = ScreenLayout.EMPTY;
    /**
     * Row-major, width * height of screenLayout; rebuildScreenLayout resizes it whenever the
     * layout changes size.
     */
    private int[] screenBuffer = new int[0];
    /**
     * While false, renderScreen draws the test pattern instead of screenBuffer. Any draw call sets
     * it, and showScreenTestPattern clears it.
     */
    private boolean screenTouched;
    /**
     * Selects one of three test patterns, 0..2; see screenTestColor.
     */
    private int screenTestPattern;
    private final SmartHomeModel smartHome = new SmartHomeModel();
    /**
     * Bumped by every smart-home change. syncSmartHomeIfChanged compares it with
     * syncedSmartRevision, and the -1 start makes the first check always send.
     */
    private long smartRevision;
    private long syncedSmartRevision = -1L;
    private long nextSmartSyncTick;
    // zone key -> fade started when the zone last changed state; the frame briefly blends
    // from this snapshot toward the live zone state over the declared transition time.
    private final Map<String, ZoneFade> zoneFades = new LinkedHashMap<>();

    /**
     * from is indexed by network pixel index, so a snapshot is only valid for the frame length it
     * was taken at. resizeFrames clears all fades when that length changes.
     */
    private record ZoneFade(long startTick, int ticks, int[] from) {
    }

    /**
     * The live cue's layer 0 of this program is the mirror of the color, effect and shape fields
     * above.
     */
    private ShowProgram showProgram = ShowProgram.DEFAULT;
    private CuePlayback cuePlayback = new CuePlayback();
    private final ShowRenderer showRenderer = new ShowRenderer();
    /**
     * Rebuilt by renderShow only when a different fixture list object arrives; spotFrame is sized
     * from it.
     */
    private ShowLayout showLayout = ShowLayout.EMPTY;
    private List<FixtureBlockEntity> showLayoutFixtures = List.of();
    private SpotAttributes[] spotFrame = new SpotAttributes[0];
    /**
     * Recomputed every rendering tick outside manual mode; broadcastSpots only runs when it is
     * true.
     */
    private boolean showRendered;
    /**
     * Works like smartRevision but for show state, with a 4-tick throttle in syncShowIfChanged.
     */
    private long showRevision;
    private long syncedShowRevision = -1L;
    private long nextShowSyncTick;

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROLLER.get(), pos, state);
        // Tier comes from the block state, falling back to BASIC when the block is not a
        // ControllerBlock.
        var tier = tier(state);
        this.energy = new SimpleEnergyHandler(tier.energyCapacity(), tier.nativeCableTier().energyTransferPerTick(),
            tier.nativeCableTier().energyTransferPerTick(), tier.energyCapacity());
        // Tier values are placeholders only until the first scan overwrites them with the
        // network's real limits.
        this.effectiveRefreshRate = tier.refreshRate();
        this.maximumPixels = tier.maximumPixels();
        this.menuData = new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> color.red();
                    case 1 -> color.green();
                    case 2 -> color.blue();
                    case 3 -> energy.getAmountAsInt();
                    case 4 -> energy.getCapacityAsInt();
                    case 5 -> enabled ? 1 : 0;
                    case 6 -> reachablePixels;
                    case 7 -> effectiveRefreshRate;
                    case 8 -> faults.size();
                    case 9 -> effect.ordinal();
                    case 10 -> beatsPerMinute;
                    case 11 -> isAlarmActive() ? 1 : 0;
                    case 12 -> debugMode ? 1 : 0;
                    case 13 -> tier().ordinal();
                    case 14 -> (int) Math.round(suppliedBrightness * 1000.0D);
                    case 15 -> manualMode ? 1 : 0;
                    case 16 -> tier().maximumPixels();
                    case 17 -> tier().refreshRate();
                    case 18 -> tier().maximumPathLength();
                    case 19 -> tier().ports();
                    case 20 -> coloredLightingEnabled ? 1 : 0;
                    case 21 -> maximumPixels;
                    case 22 -> rackModules;
                    // Slots 23 to 26 split the 128-bit network id into four ints, from the high
                    // half of the most significant bits down to the low half of the least
                    // significant bits.
                    case 23 -> (int) (networkId.getMostSignificantBits() >>> 32);
                    case 24 -> (int) networkId.getMostSignificantBits();
                    case 25 -> (int) (networkId.getLeastSignificantBits() >>> 32);
                    case 26 -> (int) networkId.getLeastSignificantBits();
                    case 27 -> mode().ordinal();
                    case 28 -> screenLayout.width();
                    case 29 -> screenLayout.height();
                    case 30 -> smartHome.zones().size();
                    case 31 -> smartAssignedFixtureCount();
                    case 32 -> screenRotation;
                    case 33 -> screenFlipHorizontal ? 1 : 0;
                    case 34 -> screenFlipVertical ? 1 : 0;
                    case 35 -> (int) Math.round(programSpeed * 1000.0D);
                    case 36 -> (int) Math.round(programWidth * 1000.0D);
                    case 37 -> programEasing.ordinal();
                    case 38 -> programSecondary().packed();
                    default -> 0;
                };
            }

            // Writes from the client side are ignored, so the menu cannot change controller state
            // through these slots.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                // Must equal the number of handled slots, 0 through 38; any higher index falls to
                // the default and reads 0.
                return 39;
            }
        };
        // Seeds the default show's live layer 0 with the default program fields, so both sides of
        // the mirror agree from the start.
        writeProgramIntoLive();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ControllerBlockEntity controller) {
        // Runs only on the server and at most once per refresh interval; setters shorten the wait
        // by zeroing nextUpdateTick.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() < controller.nextUpdateTick) {
            return;
        }
        // Re-registered on every rendering tick, not only at load.
        LoadedControllerIndex.register(serverLevel, controller);
        var tier = controller.tier();
        // Rescans when nothing is cached, when 20 ticks have passed, or when requestNetworkScan or
        // an applyFrame mismatch zeroed nextNetworkScanTick.
        if (controller.cachedScan == null || level.getGameTime() >= controller.nextNetworkScanTick) {
            controller.cachedScan = WorldNetworkScanner.scan(serverLevel, pos, tier, controller.mode());
            controller.nextNetworkScanTick = level.getGameTime() + 20L;
            // Frames must match the new pixel count before anything renders into them, and the
            // screen layout depends on the fresh scan's endpoints.
            controller.resizeFrames(controller.cachedScan.pixels());
            controller.rebuildScreenLayout();
        }
        WorldNetworkScanner.ScanResult scan = controller.cachedScan;
        // These stats are copied from the scan on every rendering tick, even when the scan itself
        // came from the cache.
        controller.reachablePixels = scan.pixels();
        controller.maximumPixels = scan.maximumPixels();
        controller.rackModules = scan.rackModules();
        controller.effectiveRefreshRate = scan.refreshRate();
        controller.faults = new ArrayList<>(scan.faults());
        controller.sensorAlarmActive = scan.sensorAlarm();
        // For example, a refresh rate of 20 gives 1 tick, 8 gives 20 / 8 = 2, 30 gives 0 and is
        // raised to 1, and 0 is treated as 1 and gives 20.
        int refreshInterval = Math.max(1, 20 / Math.max(1, scan.refreshRate()));
        controller.nextUpdateTick = level.getGameTime() + refreshInterval;
        // Engines render in place into programFrame; in manual mode the displayed manual frame is
        // used as-is.
        int[] frame = controller.manualMode ? controller.displayedManualFrame : controller.programFrame;
        if (!controller.manualMode) {
            // The show engine is used only when usesShowEngine allows it and the layout's pixel
            // count matches the frame. Otherwise ProgramEngine renders effectSpec, which may be
            // the alarm or debug strobe.
            controller.showRendered = controller.usesShowEngine()
                && controller.renderShow(level.getGameTime(), frame, scan.fixtures());
            if (!controller.showRendered) {
                ProgramEngine.render(controller.effectSpec(), level.getGameTime(),
                    controller.programEpoch, controller.programSeed, controller.beatsPerMinute, frame);
            }
        }
        // These run even in manual mode and then overwrite the chosen frame: renderScreen repaints
        // all of it, while renderSmartHome rewrites each endpoint index.
        if (controller.mode().isScreen()) {
            controller.renderScreen(frame, level.getGameTime());
        } else if (controller.mode().isSmartHome()) {
            controller.renderSmartHome(frame, level.getGameTime());
        }
        double redstoneBrightness = scan.redstoneBrightness();
        // Output needs the controller switched on, redstone permitting output, and a redstone
        // brightness above zero.
        boolean outputEnabled = controller.enabled && scan.redstoneOutputEnabled() && !(redstoneBrightness <= 0.0D);
        if (!outputEnabled) {
            // The off path still syncs menus and periodically saves, so viewers and state stay
            // current while dark.
            controller.turnOffAndBroadcast(serverLevel, scan.fixtures());
            controller.suppliedBrightness = 0.0D;
            controller.syncSmartHomeIfChanged(serverLevel);
            controller.syncShowIfChanged(serverLevel);
            if (level.getGameTime() >= controller.nextPersistenceTick) {
                controller.nextPersistenceTick = level.getGameTime() + 20L;
                controller.setChanged();
            }
            return;
        }
        // No energy is drawn when the mode ignores gameplay limits or the config does not require
        // energy; brightness then comes from redstone alone.
        if (controller.mode().ignoresGameplayLimits() || !TeldeZoConfig.REQUIRE_ENERGY.getAsBoolean()) {
            controller.suppliedBrightness = redstoneBrightness;
            controller.applyFrame(serverLevel, scan.fixtures(), frame, redstoneBrightness);
        } else {
            // Demand scales with how bright the frame is; see pixelDemand.
            double demand = pixelDemand(frame, TeldeZoConfig.FULL_WHITE_PIXEL_COST.getAsDouble(), redstoneBrightness);
            double totalDemand = tier.idleEnergyPerTick() + demand;
            // Energy for the whole interval, rounded up; for example, idle 2 FE/t plus demand 3.5
            // over 2 ticks asks for ceil(11.0) = 11.
            int requested = (int) Math.ceil(totalDemand * refreshInterval);
            // Only the part of the request not already in the buffer is pulled from injectors.
            int neededFromBuffer = Math.max(0, requested - controller.energy.getAmountAsInt());
            // For each injector, a simulated insert learns how much the buffer can still accept.
            // The injector is asked for that much, and the real insert counts what arrived. The
            // loop stops once the shortfall is covered.
            for (PowerInjectorBlockEntity injector : scan.powerInjectors()) {
                if (neededFromBuffer <= 0) {
                    break;
                }
                int transferable = insertEnergy(controller.energy, neededFromBuffer, true);
                int actual = insertEnergy(controller.energy, injector.provideEnergy(transferable), false);
                neededFromBuffer -= actual;
            }
            // May drain less than requested when the buffer runs short, which is what makes
            // brightness drop below full.
            int drained = extractEnergy(controller.energy, requested, false);
            // Average FE per tick actually available over the interval, compared with per-tick
            // idle cost and demand.
            double available = (double) drained / refreshInterval;
            double baseBrightness = PowerBudget.suppliedBrightness(available, tier.idleEnergyPerTick(), demand);
            controller.suppliedBrightness = baseBrightness * redstoneBrightness;
            // With no usable power, a NO_POWER fault is added and the tick takes the same off path
            // as a disabled controller.
            if (baseBrightness <= 0.0D) {
                controller.faults.add(new NetworkFault(FaultCode.NO_POWER, pos.toShortString(),
                    "Controller has no FE"));
                controller.turnOffAndBroadcast(serverLevel, scan.fixtures());
                controller.syncSmartHomeIfChanged(serverLevel);
                controller.syncShowIfChanged(serverLevel);
                if (level.getGameTime() >= controller.nextPersistenceTick) {
                    controller.nextPersistenceTick = level.getGameTime() + 20L;
                    controller.setChanged();
                }
                return;
            }
            // A threshold just under 1 keeps floating-point results near full brightness from
            // raising a fault.
            if (controller.suppliedBrightness < 0.999) {
                controller.faults.add(new NetworkFault(FaultCode.UNDERVOLTAGE, pos.toShortString(),
                    "Fixtures are uniformly dimmed"));
            }
            controller.applyFrame(serverLevel, scan.fixtures(), frame, controller.suppliedBrightness);
        }
        // Spot attributes are only sent when the show engine produced them this tick and fixtures
        // are lit.
        if (controller.showRendered && controller.suppliedBrightness > 0.0D) {
            controller.broadcastSpots(serverLevel, refreshInterval);
        }
        controller.syncSmartHomeIfChanged(serverLevel);
        controller.syncShowIfChanged(serverLevel);
        if (level.getGameTime() >= controller.nextPersistenceTick) {
            controller.nextPersistenceTick = level.getGameTime() + 20L;
            controller.setChanged();
        }
    }

    /**
     * Read from the current block state on every call, not cached.
     */
    public ControllerTier tier() {
        return tier(getBlockState());
    }

    /**
     * Non-controller blocks fall back to STANDARD, matching the BASIC fallback for the tier.
     */
    public ControllerMode mode() {
        return getBlockState().getBlock() instanceof ControllerBlock controller
            ? controller.mode()
            : ControllerMode.STANDARD;
    }

    public EnergyHandler energyStorage() {
        return energy;
    }

    public UUID networkId() {
        return networkId;
    }

    public String networkDisplayId() {
        return NetworkIdentity.displayId(networkId);
    }

    public RgbColor color() {
        return color;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean coloredLightingEnabled() {
        return coloredLightingEnabled;
    }

    public EffectType effect() {
        return effect;
    }

    public int beatsPerMinute() {
        return beatsPerMinute;
    }

    /**
     * True for either a manually set alarm or a sensor alarm from the last scan.
     */
    public boolean alarmActive() {
        return isAlarmActive();
    }

    public boolean debugMode() {
        return debugMode;
    }

    public boolean manualMode() {
        return manualMode;
    }

    public ScreenLayout screenLayout() {
        return screenLayout;
    }

    /**
     * Comes from the last scan; empty before the first rendering tick.
     */
    public List<WorldNetworkScanner.PixelEndpoint> pixelEndpoints() {
        return cachedScan == null ? List.of() : cachedScan.endpoints();
    }

    public List<FixtureBlockEntity> networkFixtures() {
        return cachedScan == null ? List.of() : cachedScan.fixtures();
    }

    /**
     * Linear search over the last scan's fixtures; false before the first scan.
     */
    public boolean ownsFixture(UUID fixtureId) {
        for (FixtureBlockEntity fixture : networkFixtures()) {
            if (fixture.fixtureId().equals(fixtureId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rotation is normalised, so -1 becomes 3 and 5 becomes 1. The layout is rebuilt immediately,
     * which may resize screenBuffer.
     */
    public void configureScreen(int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.screenRotation = Math.floorMod(rotation, 4);
        this.screenFlipHorizontal = flipHorizontal;
        this.screenFlipVertical = flipVertical;
        rebuildScreenLayout();
        setChanged();
    }

    /**
     * Only 0 to 2 are accepted. Clearing screenTouched makes the next render show the pattern
     * instead of the buffer.
     */
    public void showScreenTestPattern(int pattern) {
        if (pattern < 0 || pattern > 2) {
            throw new IllegalArgumentException("Unknown screen test pattern: " + pattern);
        }
        screenTestPattern = pattern;
        screenTouched = false;
        nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Coordinates are one-based and checked by screenIndex, which throws outside the current
     * layout.
     */
    public void setScreenPixel(int oneBasedX, int oneBasedY, RgbColor pixelColor) {
        int index = screenIndex(oneBasedX, oneBasedY);
        screenBuffer[index] = pixelColor.packed();
        screenTouched = true;
        nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Each cell is checked by screenIndex as it is written, so a rectangle that reaches past the
     * edge throws after the earlier in-range cells were already filled. A zero width or height
     * writes nothing but still marks the screen touched.
     */
    public void fillScreenRect(int oneBasedX, int oneBasedY, int width, int height, RgbColor fillColor) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Screen rectangle dimensions must be non-negative");
        }
        for (int y = oneBasedY; y < oneBasedY + height; y++) {
            for (int x = oneBasedX; x < oneBasedX + width; x++) {
                screenBuffer[screenIndex(x, y)] = fillColor.packed();
            }
        }
        screenTouched = true;
        nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Fills the whole buffer, including cells the layout does not map to any pixel.
     */
    public void clearScreen(RgbColor fillColor) {
        Arrays.fill(screenBuffer, fillColor.packed());
        screenTouched = true;
        nextUpdateTick = 0L;
        setChanged();
    }

    public int screenPixel(int oneBasedX, int oneBasedY) {
        return screenBuffer[screenIndex(oneBasedX, oneBasedY)];
    }

    /**
     * Positive rows scroll content up and blank the bottom rows; negative rows scroll down and
     * blank the top. For example, a 3-wide, 4-high screen with rows = 1 copies indices 3..11 to
     * 0..8 and fills 9..11 with the background.
     */
    public void scrollScreen(int rows, RgbColor background) {
        int width = screenLayout.width();
        int height = screenLayout.height();
        if (width == 0 || height == 0 || rows == 0) {
            return;
        }
        // Capped at the height, so scrolling 10 rows on a 4-row screen blanks the whole buffer
        // instead of indexing out of range.
        int distance = Math.min(height, Math.abs(rows));
        if (rows > 0) {
            // System.arraycopy handles the overlapping source and destination ranges correctly in
            // both directions.
            System.arraycopy(screenBuffer, distance * width, screenBuffer, 0, (height - distance) * width);
            Arrays.fill(
                screenBuffer,
                (height - distance) * width,
                height * width,
                background.packed()
            );
        } else {
            System.arraycopy(screenBuffer, 0, screenBuffer, distance * width, (height - distance) * width);
            Arrays.fill(screenBuffer, 0, distance * width, background.packed());
        }
        screenTouched = true;
        nextUpdateTick = 0L;
        setChanged();
    }

    public SmartHomeModel smartHome() {
        return smartHome;
    }

    public long smartRevision() {
        return smartRevision;
    }

    /**
     * Every smart-home mutator ends here: the revision bump triggers a menu sync, nextUpdateTick
     * forces a render, and setChanged persists.
     */
    public void smartHomeChanged() {
        smartRevision++;
        nextUpdateTick = 0L;
        setChanged();
    }

    public void createSmartRoom(String roomName) {
        smartHome.createZone(roomName);
        smartHomeChanged();
    }

    public void renameSmartRoom(String zoneKey, String newName) {
        smartHome.renameZone(zoneKey, newName);
        smartHomeChanged();
    }

    public void deleteSmartRoom(String zoneKey) {
        smartHome.deleteZone(zoneKey);
        // Drops any running fade, so a deleted room leaves no snapshot behind.
        zoneFades.remove(zoneKey);
        smartHomeChanged();
    }

    public void moveSmartRoom(String zoneKey, int targetIndex) {
        smartHome.moveZone(zoneKey, targetIndex);
        smartHomeChanged();
    }

    public void createSmartGroup(String groupName, int priority) {
        smartHome.createGroup(groupName, priority);
        smartHomeChanged();
    }

    public void addGroupToRoom(String groupName, String roomName) {
        smartHome.addGroupToZone(groupName, roomName);
        smartHomeChanged();
    }

    public void assignFixtureToGroup(String groupName, UUID fixtureId) {
        smartHome.assignFixtureToGroup(groupName, fixtureId.toString());
        smartHomeChanged();
    }

    public void assignPixelToGroup(String groupName, PixelAddress address) {
        smartHome.assignPixelToGroup(groupName, address.externalId());
        smartHomeChanged();
    }

    /** Assigns a fixture to a room by stable zone key; returns the previous room's name (or null). */
    public String assignFixtureToRoom(String zoneKey, UUID fixtureId) {
        // The model returns the previous zone key, which zoneName turns into a display name.
        var previous = smartHome.assignFixture(zoneKey, fixtureId.toString());
        smartHomeChanged();
        return zoneName(previous);
    }

    /** Removes a fixture from any room; returns the former room's name (or null if unassigned). */
    public String unassignFixture(UUID fixtureId) {
        String previous = smartHome.unassignFixture(fixtureId.toString());
        // The revision is only bumped when the fixture was actually in a room, so no-op calls
        // cause no sync.
        if (previous != null) {
            smartHomeChanged();
        }
        return zoneName(previous);
    }

    public String zoneOfFixture(UUID fixtureId) {
        return smartHome.zoneOfFixture(fixtureId.toString());
    }

    /**
     * Returns null both for a null key and for a key whose zone no longer exists.
     */
    private String zoneName(String zoneKey) {
        var zone = zoneKey == null ? null : smartHome.zone(zoneKey);
        return zone == null ? null : zone.name();
    }

    public void setRoomState(String roomName, SmartLightingState state) {
        var zone = smartHome.requireZone(roomName);
        // The fade must start before the state changes. Its snapshot is the frame rendered under
        // the old state, which is what the blend starts from.
        beginZoneFade(zone.key(), state);
        smartHome.setZoneState(roomName, state);
        smartHomeChanged();
    }

    public void setGroupState(String groupName, SmartLightingState state) {
        var group = smartHome.requireGroup(groupName);
        // Groups without a zone, and fixtures or pixels without a zone below, all share the ""
        // fade slot.
        beginZoneFade(group.zoneKey() == null ? "" : group.zoneKey(), state);
        smartHome.setGroupState(groupName, state);
        smartHomeChanged();
    }

    public void setFixtureState(UUID fixtureId, SmartLightingState state) {
        String zoneKey = smartHome.zoneOfFixture(fixtureId.toString());
        beginZoneFade(zoneKey == null ? "" : zoneKey, state);
        smartHome.setFixtureState(fixtureId.toString(), state);
        smartHomeChanged();
    }

    public void setPixelState(PixelAddress address, SmartLightingState state) {
        String zoneKey = smartHome.zoneOf(address.fixtureId().toString(), address.externalId());
        beginZoneFade(zoneKey == null ? "" : zoneKey, state);
        smartHome.setPixelState(address.externalId(), state);
        smartHomeChanged();
    }

    public List<String> smartRoomNames() {
        return smartHome.zones().stream().map(SmartZone::name).toList();
    }

    public List<String> smartGroupNames() {
        return smartHome.groups().stream().map(SmartGroup::name).toList();
    }

    public void captureScene(String name) {
        smartHome.captureScene(name);
        smartHomeChanged();
    }

    public void applyScene(String sceneKey) {
        // Fades start after the scene is applied, so each zone's new state is read from the model.
        // The snapshot is still the old frame, because nothing has re-rendered yet.
        for (String zoneKey : smartHome.applyScene(sceneKey)) {
            var zone = smartHome.zone(zoneKey);
            if (zone != null) {
                beginZoneFade(zoneKey, zone.state());
            }
        }
        smartHomeChanged();
    }

    public void renameScene(String sceneKey, String newName) {
        smartHome.renameScene(sceneKey, newName);
        smartHomeChanged();
    }

    public void deleteScene(String sceneKey) {
        smartHome.deleteScene(sceneKey);
        smartHomeChanged();
    }

    public List<String> smartSceneNames() {
        return smartHome.scenes().stream().map(SmartScene::name).toList();
    }

    public void setGroupPriority(String groupKey, int priority) {
        smartHome.setGroupPriority(groupKey, priority);
        smartHomeChanged();
    }

    public void deleteGroup(String groupKey) {
        smartHome.deleteGroup(groupKey);
        smartHomeChanged();
    }

    public int smartZoneCount() {
        return smartHome.zones().size();
    }

    /**
     * Sums each zone's fixture count; this is the value menu slot 31 shows.
     */
    public int smartAssignedFixtureCount() {
        return smartHome.zones().stream().mapToInt(zone -> zone.fixtureIds().size()).sum();
    }

    public int pixelCount() {
        return reachablePixels;
    }

    public int maximumPixelCapacity() {
        return maximumPixels;
    }

    public int rackModules() {
        return rackModules;
    }

    public int effectiveRefreshRate() {
        return effectiveRefreshRate;
    }

    public int energyStored() {
        return energy.getAmountAsInt();
    }

    public double suppliedBrightness() {
        return suppliedBrightness;
    }

    /**
     * Returns a copy, so callers cannot change the list that serverTick appends to.
     */
    public List<NetworkFault> faults() {
        return List.copyOf(faults);
    }

    /**
     * The first player to call this becomes owner and is allowed. Afterwards, the call is the same
     * as mayControl.
     */
    public boolean claimOrCheck(Player player) {
        if (owner == null) {
            owner = player.getUUID();
            setChanged();
            return true;
        }
        return mayControl(player);
    }

    /**
     * Allows everyone while unowned, the owner, and players with gamemaster command permission.
     */
    public boolean mayControl(Player player) {
        return owner == null
            || owner.equals(player.getUUID())
            || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public void setColor(RgbColor color) {
        // The new colour is pushed into the live layer so the show engine renders it too.
        this.color = color;
        writeProgramIntoLive();
        this.nextUpdateTick = 0L;
        setChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.nextUpdateTick = 0L;
        setChanged();
    }

    public void setColoredLightingEnabled(boolean coloredLightingEnabled) {
        this.coloredLightingEnabled = coloredLightingEnabled;
        this.nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * BPM is clamped, so 500 becomes 400 and 10 becomes 20. Choosing a program leaves manual mode
     * and restarts the program clock.
     */
    public void setProgram(EffectType effect, int beatsPerMinute) {
        this.effect = effect;
        this.beatsPerMinute = Math.max(20, Math.min(400, beatsPerMinute));
        this.manualMode = false;
        this.programEpoch = level == null ? 0L : level.getGameTime();
        writeProgramIntoLive();
        this.nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Speed must be finite and within 0..64, and width finite and within (0, 1]. A null easing
     * means the default, and a null secondary means "follow the complement".
     */
    public void setProgramShape(double speed, double width, Easing easing, RgbColor secondary) {
        if (!Double.isFinite(speed) || speed < 0.0D || speed > 64.0D) {
            throw new IllegalArgumentException("Speed must be between 0 and 64");
        }
        if (!Double.isFinite(width) || width <= 0.0D || width > 1.0D) {
            throw new IllegalArgumentException("Width must be greater than 0 and at most 1");
        }
        this.programSpeed = speed;
        this.programWidth = width;
        this.programEasing = easing == null ? SmartLightingState.DEFAULT_EASING : easing;
        this.secondaryColor = secondary;
        writeProgramIntoLive();
        this.nextUpdateTick = 0L;
        setChanged();
    }

    public double programSpeed() {
        return programSpeed;
    }

    public double programWidth() {
        return programWidth;
    }

    public Easing programEasing() {
        return programEasing;
    }

    public RgbColor secondaryColor() {
        return programSecondary();
    }

    /**
     * Only the staged frame changes; nothing is displayed until showManual, so no render is forced
     * here.
     */
    public void setManualPixel(int oneBasedIndex, RgbColor pixelColor) {
        int index = oneBasedIndex - 1;
        if (index < 0 || index >= stagedManualFrame.length) {
            throw new IllegalArgumentException("Pixel index must be between 1 and " + stagedManualFrame.length);
        }
        stagedManualFrame[index] = pixelColor.packed();
        setChanged();
    }

    public void fillManual(RgbColor fillColor) {
        Arrays.fill(stagedManualFrame, fillColor.packed());
        setChanged();
    }

    /**
     * The end index is computed as a long so a huge count cannot wrap to a negative int and pass
     * the check. For example, start 3 with count 4 on 10 pixels fills indices 2 to 5; a count of 0
     * fills nothing.
     */
    public void fillManualRange(int oneBasedStart, int count, RgbColor fillColor) {
        int start = oneBasedStart - 1;
        long endExclusive = (long) start + count;
        if (start < 0 || count < 0 || endExclusive > stagedManualFrame.length) {
            throw new IllegalArgumentException(
                "Pixel range must remain between 1 and " + stagedManualFrame.length
            );
        }
        Arrays.fill(stagedManualFrame, start, (int) endExclusive, fillColor.packed());
        setChanged();
    }

    /**
     * Rate-limited per game second, counted as game time / 20. When the count already equals the
     * configured limit, the call throws without counting. A new second resets the count.
     */
    public void showManual() {
        long second = level == null ? 0L : level.getGameTime() / 20L;
        if (second != externalCommitWindow) {
            externalCommitWindow = second;
            externalCommits = 0;
        }
        if (externalCommits >= TeldeZoConfig.MAX_EXTERNAL_COMMITS_PER_SECOND.getAsInt()) {
            throw new IllegalStateException("RGB frame commit rate limit exceeded");
        }
        externalCommits++;
        // Clones the staged frame, so later staged edits do not show until the next commit.
        displayedManualFrame = stagedManualFrame.clone();
        manualMode = true;
        nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Ignored when the flag is unchanged, so repeated calls do not keep restarting the program
     * clock.
     */
    public void setAlarmActive(boolean alarmActive) {
        if (this.alarmActive == alarmActive) {
            return;
        }
        this.alarmActive = alarmActive;
        this.programEpoch = level == null ? 0L : level.getGameTime();
        this.nextUpdateTick = 0L;
        setChanged();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        this.nextUpdateTick = 0L;
        setChanged();
    }

    /**
     * Forces both a rescan and a render on the next tick, without marking the entity dirty.
     */
    public void requestNetworkScan() {
        this.nextNetworkScanTick = 0L;
        this.nextUpdateTick = 0L;
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.store("networkId", UUIDUtil.CODEC, networkId);
        if (owner != null) {
            tag.store("owner", UUIDUtil.CODEC, owner);
        }
        tag.putInt("color", color.packed());
        tag.putString("effect", effect.name());
        tag.putInt("bpm", beatsPerMinute);
        tag.putDouble("program_speed", programSpeed);
        tag.putDouble("program_width", programWidth);
        tag.putString("program_easing", programEasing.name());
        if (secondaryColor != null) {
            tag.putInt("secondary_color", secondaryColor.packed());
        }
        tag.putLong("programEpoch", programEpoch);
        tag.putLong("programSeed", programSeed);
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("coloredLighting", coloredLightingEnabled);
        tag.putBoolean("alarm", alarmActive);
        tag.putBoolean("debug", debugMode);
        tag.putBoolean("manualMode", manualMode);
        tag.putIntArray("manualFrame", displayedManualFrame);
        tag.putInt("energy", energy.getAmountAsInt());
        tag.putInt("screen_rotation", screenRotation);
        tag.putBoolean("screen_flip_h", screenFlipHorizontal);
        tag.putBoolean("screen_flip_v", screenFlipVertical);
        tag.putBoolean("screen_touched", screenTouched);
        tag.putInt("screen_test_pattern", screenTestPattern);
        tag.putIntArray("screen_buffer", screenBuffer);
        var smartHomeCompound = new CompoundTag();
        SmartHomeNbt.save(smartHomeCompound, smartHome);
        tag.store("smart_home", CompoundTag.CODEC, smartHomeCompound);
        tag.store("show", CompoundTag.CODEC, ShowNbt.save(showProgram));
        tag.store("show_playback", CompoundTag.CODEC,
            ShowNbt.savePlayback(cuePlayback));
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        this.networkId = tag.read("networkId", UUIDUtil.CODEC).orElseGet(UUID::randomUUID);
        this.owner = tag.read("owner", UUIDUtil.CODEC).orElse(null);
        // A missing colour falls back to the same default as a new controller.
        this.color = tag.getInt("color").isPresent()
            ? RgbColor.fromPacked(tag.getIntOr("color", 0))
            : new RgbColor(255, 80, 20);
        try {
            // An unknown effect name maps to SOLID instead of failing the load.
            this.effect = EffectType.valueOf(tag.getStringOr("effect", EffectType.SOLID.name()));
        } catch (IllegalArgumentException ignored) {
            this.effect = EffectType.SOLID;
        }
        this.beatsPerMinute = Math.max(20, Math.min(400, tag.getIntOr("bpm", 120)));
        this.programSpeed = tag.getInt("program_speed").isPresent()
            ? Math.max(0.0D, Math.min(64.0D, tag.getDoubleOr("program_speed", SmartLightingState.DEFAULT_SPEED)))
            : tag.getDoubleOr("program_speed", SmartLightingState.DEFAULT_SPEED);
        // Width is clamped to 0.001..1, because setProgramShape rejects a width of 0.
        this.programWidth = Math.max(0.001D, Math.min(1.0D,
            tag.getDoubleOr("program_width", SmartLightingState.DEFAULT_WIDTH)));
        this.programEasing = SmartLightingState.DEFAULT_EASING;
        try {
            this.programEasing = Easing.valueOf(tag.getStringOr("program_easing",
                SmartLightingState.DEFAULT_EASING.name()));
        } catch (IllegalArgumentException ignored) {
        }
        this.secondaryColor = tag.getInt("secondary_color").map(RgbColor::fromPacked).orElse(null);
        this.programEpoch = tag.getLongOr("programEpoch", 0L);
        // A save without a seed gets a new random one, as a fresh controller would.
        this.programSeed = tag.getLong("programSeed").orElseGet(() -> UUID.randomUUID().getLeastSignificantBits());
        this.enabled = tag.getBooleanOr("enabled", DEFAULT_ENABLED);
        this.coloredLightingEnabled = tag.getBooleanOr("coloredLighting", false);
        this.alarmActive = tag.getBooleanOr("alarm", false);
        this.debugMode = tag.getBooleanOr("debug", false);
        this.manualMode = tag.getBooleanOr("manualMode", false);
        this.displayedManualFrame = tag.getIntArray("manualFrame").orElseGet(() -> new int[0]);
        // Staged edits are not saved, so after a load the staged frame starts as a copy of what
        // was displayed.
        this.stagedManualFrame = displayedManualFrame.clone();
        this.screenRotation = Math.floorMod(tag.getIntOr("screen_rotation", 0), 4);
        this.screenFlipHorizontal = tag.getBooleanOr("screen_flip_h", false);
        this.screenFlipVertical = tag.getBooleanOr("screen_flip_v", false);
        this.screenTouched = tag.getBooleanOr("screen_touched", false);
        this.screenTestPattern = Math.max(0, Math.min(2, tag.getIntOr("screen_test_pattern", 0)));
        this.screenBuffer = tag.getIntArray("screen_buffer").orElseGet(() -> new int[0]);
        // Cleared before loading, so zones from earlier state cannot survive a reload that lacks
        // them.
        this.smartHome.clear();
        tag.read("smart_home", CompoundTag.CODEC).ifPresent(saved ->
            SmartHomeNbt.load(saved, smartHome));
        // Bumped so menus open at load time receive the loaded model.
        this.smartRevision++;
        var savedShow = tag.read("show", CompoundTag.CODEC);
        // A saved show is authoritative: its live layer 0 overwrites the program fields just read
        // above, except that an absent secondary colour stays unset. Without a saved show, the
        // fields read above are pushed into a default show instead.
        if (savedShow.isPresent()) {
            this.showProgram = ShowNbt.load(savedShow.get());
            this.cuePlayback = ShowNbt.loadPlayback(
                tag.read("show_playback", CompoundTag.CODEC)
                    .orElseGet(CompoundTag::new));
            readLiveIntoProgram();
            if (tag.getInt("secondary_color").isEmpty()) {
                this.secondaryColor = null;
            }
        } else {
            // One-time migration of a pre-show save: its standalone program becomes Live.
            this.showProgram = ShowProgram.DEFAULT;
            this.cuePlayback = new CuePlayback();
            writeProgramIntoLive();
        }
        this.showRevision++;
        // Saved energy is clamped into 0..capacity, so 5000 on a 4000 buffer loads as 4000.
        // Without a saved value, the current amount is kept.
        int storedEnergy = tag.getInt("energy").isPresent()
            ? Math.max(0, Math.min(tag.getIntOr("energy", 0), energy.getCapacityAsInt()))
            : energy.getAmountAsInt();
        energy.set(storedEnergy);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("menu.teldezo.controller");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ControllerMenu(containerId, inventory, this, menuData, false);
    }

    public ContainerData menuData() {
        return menuData;
    }

    /**
     * Does nothing outside smart-home mode; on a server level it also sends the pattern library.
     */
    public void syncSmartHomeTo(ServerPlayer player) {
        if (mode().isSmartHome()) {
            PacketDistributor.sendToPlayer(
                player, SmartHomeSyncPayload.of(this));
            if (level instanceof ServerLevel serverLevel) {
                PatternLibrarySync.sendTo(player, serverLevel);
            }
        }
    }

    /**
     * Marks the revision as synced even when nobody has the menu open, so a player opening it
     * later needs syncSmartHomeTo. Sends at most once per 5 ticks, and the payload is built once
     * and shared by all viewers.
     */
    private void syncSmartHomeIfChanged(ServerLevel level) {
        if (!mode().isSmartHome() || smartRevision == syncedSmartRevision) {
            return;
        }
        if (level.getGameTime() < nextSmartSyncTick) {
            return;
        }
        syncedSmartRevision = smartRevision;
        nextSmartSyncTick = level.getGameTime() + 5L;
        SmartHomeSyncPayload payload = null;
        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.containerMenu instanceof ControllerMenu menu
                    && menu.controllerPos().equals(worldPosition)) {
                if (payload == null) {
                    payload = SmartHomeSyncPayload.of(this);
                }
                PacketDistributor.sendToPlayer(serverPlayer, payload);
            }
        }
    }

    public ShowProgram showProgram() {
        return showProgram;
    }

    public CuePlayback cuePlayback() {
        return cuePlayback;
    }

    public long showRevision() {
        return showRevision;
    }

    public List<FixtureBlockEntity> showFixtures() {
        return cachedScan == null ? List.of() : cachedScan.fixtures();
    }

    /**
     * Modes that ignore gameplay limits get the full ShowCue maximum; otherwise the tier caps
     * layers at 2, 4 or 8.
     */
    public static int maximumLayers(ControllerTier tier, ControllerMode mode) {
        return mode.ignoresGameplayLimits() ? ShowCue.MAX_LAYERS : switch (tier) {
            case BASIC -> 2;
            case ADVANCED -> 4;
            case SHOW -> 8;
        };
    }

    /**
     * Same scheme for cues: 4, 16 or 64 by tier, or ShowProgram.MAX_CUES without limits.
     */
    public static int maximumCues(ControllerTier tier, ControllerMode mode) {
        return mode.ignoresGameplayLimits() ? ShowProgram.MAX_CUES : switch (tier) {
            case BASIC -> 4;
            case ADVANCED -> 16;
            case SHOW -> 64;
        };
    }

    /**
     * Trims to this controller's limits. For example, a BASIC controller given 6 cues of 3 layers
     * keeps the first 4 cues with 2 layers each. It then mirrors live layer 0 back into the fields
     * and ticks playback against the new program.
     */
    public void setShowProgram(ShowProgram program) {
        int layerLimit = maximumLayers(tier(), mode());
        int cueLimit = maximumCues(tier(), mode());
        var live = trimLayers(program.live(), layerLimit);
        List<ShowCue> cues = new ArrayList<>();
        for (var cue : program.cues()) {
            if (cues.size() >= cueLimit) {
                break;
            }
            cues.add(trimLayers(cue, layerLimit));
        }
        showProgram = program.withLive(live).withCues(cues);
        manualMode = false;
        readLiveIntoProgram();
        cuePlayback.tick(showProgram, level == null ? 0L : level.getGameTime());
        showChanged();
    }

    public boolean runsShows() {
        return !mode().isScreen() && !mode().isSmartHome();
    }

    /** Focuses fixtures in the current cue; returns the ids that were skipped. */
    public Set<UUID> focusFixtures(
            Map<UUID, FocusPosition> positions) {
        var skipped = new HashSet<UUID>();
        setShowProgram(showProgram.focus(cuePlayback.current(), positions, skipped));
        return skipped;
    }

    public void releaseFocus(Set<UUID> fixtures) {
        setShowProgram(showProgram.releaseFocus(cuePlayback.current(), fixtures));
    }

    public void showGo() {
        // Leaves manual mode and bumps the revision only when playback actually moved.
        if (cuePlayback.go(showProgram, gameTime())) {
            manualMode = false;
            showChanged();
        }
    }

    public void showBack() {
        if (cuePlayback.back(showProgram, gameTime())) {
            manualMode = false;
            showChanged();
        }
    }

    /**
     * Release and jump always count as a change, unlike go and back.
     */
    public void showRelease() {
        cuePlayback.release(showProgram, gameTime());
        manualMode = false;
        showChanged();
    }

    public void showJump(int cueIndex) {
        cuePlayback.jump(showProgram, cueIndex, gameTime());
        manualMode = false;
        showChanged();
    }

    /**
     * Sets the effect rate while keeping the current beat phase: the program epoch is shifted
     * so the number of elapsed beats stays the same under the new BPM.
     */
    public void setBeatsPerMinute(int bpm) {
        int clamped = Math.max(20, Math.min(400, bpm));
        if (clamped == beatsPerMinute) {
            return;
        }
        long now = gameTime();
        long elapsed = Math.max(0L, now - programEpoch);
        // For example, with epoch 0, now 1200 and BPM going from 120 to 60, the new epoch is 1200
        // - 2400 = -1200. That gives 2400 elapsed ticks at 60, which is the same 144000 tick-beats
        // as 1200 at 120.
        programEpoch = now - Math.round((double) elapsed * beatsPerMinute / clamped);
        beatsPerMinute = clamped;
        showChanged();
    }

    /** Restarts the program clock from the current game time. */
    public void restartProgramClock() {
        programEpoch = gameTime();
        showChanged();
    }

    private long gameTime() {
        return level == null ? 0L : level.getGameTime();
    }

    /**
     * Used by all show mutations: the revision bump drives syncShowIfChanged, and nextUpdateTick
     * forces a render.
     */
    private void showChanged() {
        showRevision++;
        nextUpdateTick = 0L;
        setChanged();
    }

    private static ShowCue trimLayers(
            ShowCue cue, int limit) {
        // Keeps the first limit layers; a cue already within the limit is returned unchanged.
        return cue.layers().size() <= limit ? cue : cue.withLayers(cue.layers().subList(0, limit));
    }

    /** The live cue's layer 0 IS the program: push the setter fields into it. */
    private void writeProgramIntoLive() {
        // Only layer 0 is replaced; the other live layers stay as they are. Callers force the
        // render and mark the entity dirty themselves.
        var live = showProgram.live();
        var base = live.layers().get(0);
        var layer = base.withEffect(new EffectSpec(
            effect, color, programSecondary(), programSpeed, programWidth, programEasing));
        showProgram = showProgram.withLive(live.withLayer(0, layer));
        showRevision++;
    }

    /** Mirror of {@link #writeProgramIntoLive}: copies the live cue's layer 0 back into the program fields. */
    private void readLiveIntoProgram() {
        // Overwrites the colour, effect and shape fields. It does not touch beatsPerMinute,
        // programEpoch or programSeed. An unset secondary colour stays unset while the layer holds
        // the complement of its primary, so it keeps following later primary changes.
        var base = showProgram.live().layers().get(0).effect();
        this.color = base.primary();
        this.secondaryColor = secondaryColor == null && base.secondary().equals(programSecondary()) ? null : base.secondary();
        this.effect = base.type();
        this.programSpeed = base.speed();
        this.programWidth = base.width();
        this.programEasing = base.easing();
    }

    /**
     * Debug mode only takes over when there are faults. Then, as with an active alarm,
     * ProgramEngine renders the diagnostic effect from effectSpec instead.
     */
    private boolean usesShowEngine() {
        return !mode().isScreen() && !mode().isSmartHome()
            && !isAlarmActive() && (!debugMode || faults.isEmpty());
    }

    private boolean renderShow(long gameTime, int[] frame,
                               List<FixtureBlockEntity> fixtures) {
        // Compared by reference, not contents, so the layout and spot array are rebuilt whenever a
        // different list object arrives.
        if (fixtures != showLayoutFixtures) {
            showLayoutFixtures = fixtures;
            showLayout = buildLayout(fixtures);
            spotFrame = new SpotAttributes[showLayout.spotCount()];
            showRevision++;
        }
        // A mismatch makes serverTick fall back to ProgramEngine for this tick instead of
        // rendering a partial show.
        if (showLayout.pixelCount() != frame.length) {
            return false;
        }
        // tick reports whether playback state changed, for example when a fade finished, which
        // menus need to see.
        if (cuePlayback.tick(showProgram, gameTime)) {
            showRevision++;
        }
        showRenderer.render(showProgram, cuePlayback, showLayout, gameTime,
            programEpoch, programSeed, beatsPerMinute, frame, spotFrame);
        return true;
    }

    private static ShowLayout buildLayout(List<FixtureBlockEntity> fixtures) {
        int fixtureCount = fixtures.size();
        var ids = new UUID[fixtureCount];
        var pixels = new int[fixtureCount];
        var xs = new double[fixtureCount];
        var ys = new double[fixtureCount];
        var zs = new double[fixtureCount];
        var spots = new boolean[fixtureCount];
        for (int fixture = 0; fixture < fixtureCount; fixture++) {
            FixtureBlockEntity entity = fixtures.get(fixture);
            ids[fixture] = entity.fixtureId();
            // Each fixture counts for at least one pixel in the layout, and positions are taken at
            // block centres.
            pixels[fixture] = Math.max(1, entity.logicalPixels());
            xs[fixture] = entity.getBlockPos().getX() + 0.5D;
            ys[fixture] = entity.getBlockPos().getY() + 0.5D;
            zs[fixture] = entity.getBlockPos().getZ() + 0.5D;
            spots[fixture] = entity.isSpotlight();
        }
        return new ShowLayout(ids, pixels, xs, ys, zs, spots);
    }

    private void broadcastSpots(ServerLevel level, int refreshInterval) {
        // Skips the broadcast when there are no spots, or when the fixture list no longer matches
        // the layout it was built from.
        if (spotFrame.length == 0 || showLayoutFixtures.size() != showLayout.fixtureCount()) {
            return;
        }
        List<BlockPos> positions = new ArrayList<>();
        List<Long> packed = new ArrayList<>();
        for (int spot = 0; spot < spotFrame.length; spot++) {
            FixtureBlockEntity entity = showLayoutFixtures.get(showLayout.spotFixture(spot));
            long encoded = spotFrame[spot].pack();
            // Only spots on fixtures that are still present and report a change through
            // applySpotTransient are sent.
            if (!entity.isRemoved() && entity.applySpotTransient(encoded)) {
                positions.add(entity.getBlockPos().immutable());
                packed.add(encoded);
            }
        }
        if (positions.isEmpty()) {
            return;
        }
        // Sends at most MAX_SPOTLIGHTS spots per payload; for example 10000 changed spots go out as
        // 4096, 4096 and 1808.
        for (int from = 0; from < positions.size(); from += SpotlightFramePayload.MAX_SPOTLIGHTS) {
            int to = Math.min(positions.size(), from + SpotlightFramePayload.MAX_SPOTLIGHTS);
            long[] states = new long[to - from];
            for (int index = from; index < to; index++) {
                states[index - from] = packed.get(index);
            }
            PacketDistributor.sendToPlayersInDimension(level,
                new SpotlightFramePayload(
                    positions.subList(from, to), states, refreshInterval));
        }
    }

    /**
     * Sends unconditionally, unlike syncShowIfChanged, so a newly opened menu gets the current
     * show.
     */
    public void syncShowTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(
            player, ShowSyncPayload.of(this));
    }

    private void syncShowIfChanged(ServerLevel level) {
        // Like the smart-home sync, but throttled to once per 4 ticks and sent in every mode.
        if (showRevision == syncedShowRevision || level.getGameTime() < nextShowSyncTick) {
            return;
        }
        syncedShowRevision = showRevision;
        nextShowSyncTick = level.getGameTime() + 4L;
        ShowSyncPayload payload = null;
        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer
                && serverPlayer.containerMenu instanceof ControllerMenu menu
                && menu.controllerPos().equals(worldPosition)) {
                if (payload == null) {
                    payload = ShowSyncPayload.of(this);
                }
                PacketDistributor.sendToPlayer(serverPlayer, payload);
            }
        }
    }

    @Override
    public void setRemoved() {
        // Removes this position from the loaded-controller index before the entity is removed.
        if (level instanceof ServerLevel serverLevel) {
            LoadedControllerIndex.remove(serverLevel, worldPosition);
        }
        super.setRemoved();
    }

    private static ControllerTier tier(BlockState state) {
        return state.getBlock() instanceof ControllerBlock controller
            ? controller.tier()
            : ControllerTier.BASIC;
    }

    private static int insertEnergy(EnergyHandler handler, int amount, boolean simulate) {
        // A transaction that is closed without commit is rolled back. With simulate set, this
        // reports what would be inserted without moving any energy. Negative amounts count as 0.
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = handler.insert(Math.max(0, amount), transaction);
            if (!simulate) {
                transaction.commit();
            }
            return inserted;
        }
    }

    private static int extractEnergy(EnergyHandler handler, int amount, boolean simulate) {
        // Same pattern as insertEnergy, for extraction.
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = handler.extract(Math.max(0, amount), transaction);
            if (!simulate) {
                transaction.commit();
            }
            return extracted;
        }
    }

    private void rebuildScreenLayout() {
        // Outside screen mode, or before any scan, the layout is EMPTY and screenBuffer is left as
        // it is.
        if (!mode().isScreen() || cachedScan == null) {
            screenLayout = ScreenLayout.EMPTY;
            return;
        }
        screenLayout = ScreenLayout.build(cachedScan.endpoints(), screenRotation, screenFlipHorizontal, screenFlipVertical);
        int expected = screenLayout.width() * screenLayout.height();
        if (screenBuffer.length != expected) {
            // Arrays.copyOf keeps contents by flat index, cutting or zero-padding, so new cells
            // start black (0).
            screenBuffer = Arrays.copyOf(screenBuffer, expected);
        }
    }

    private void renderScreen(int[] frame, long gameTime) {
        // Cleared first, so pixels the layout does not map stay black.
        Arrays.fill(frame, 0);
        if (!screenTouched) {
            for (int y = 0; y < screenLayout.height(); y++) {
                for (int x = 0; x < screenLayout.width(); x++) {
                    // networkIndex can fall outside the frame, so each write is bounds-checked.
                    int index = screenLayout.networkIndex(x, y);
                    if (index >= 0 && index < frame.length) {
                        frame[index] = screenTestColor(x, y, gameTime);
                    }
                }
            }
            return;
        }
        for (int y = 0; y < screenLayout.height(); y++) {
            for (int x = 0; x < screenLayout.width(); x++) {
                int networkIndex = screenLayout.networkIndex(x, y);
                if (networkIndex >= 0 && networkIndex < frame.length) {
                    frame[networkIndex] = screenBuffer[y * screenLayout.width() + x];
                }
            }
        }
    }

    private int screenTestColor(int x, int y, long gameTime) {
        return switch (screenTestPattern) {
            // Pattern 1 is a checkerboard: + binds tighter than &, so this tests the parity of x +
            // y.
            case 1 -> (x + y & 1) == 0 ? 0xFFFFFF : 0x101018;
            // Pattern 2 is three vertical bands; for example, width 10 puts x 0 to 3 in band 0, 4
            // to 6 in band 1, and 7 to 9 in band 2.
            case 2 -> switch (Math.min(2, x * 3 / Math.max(1, screenLayout.width()))) {
                case 0 -> 0xFF2020;
                case 1 -> 0x20FF20;
                default -> 0x2040FF;
            };
            // Pattern 0 is four-colour diagonal stripes that move one step every 10 ticks.
            default -> switch ((x + y + (int) (gameTime / 10L)) & 3) {
                case 0 -> 0xFF0040;
                case 1 -> 0x00D8FF;
                case 2 -> 0x60FF40;
                default -> 0x8030FF;
            };
        };
    }

    /**
     * Renders every network endpoint through {@link SmartResolver}, applying redstone room and
     * group overrides and any running zone fades.
     */
    private void renderSmartHome(int[] frame, long gameTime) {
        // Nothing renders before the first scan; the frame keeps whatever the program engine
        // wrote.
        var scan = cachedScan;
        if (scan == null) {
            return;
        }
        // The controller's own settings form the global fallback state at full brightness, which
        // the resolver refines per room, group, fixture or pixel.
        var global = new SmartLightingState(enabled, color, programSecondary(), 1.0D,
            effect, beatsPerMinute, 0, programSpeed, programWidth, programEasing);
        // Redstone interfaces switch rooms and groups by name; an OFF for the same target wins over ON.
        Map<String, Boolean> room = new LinkedHashMap<>();
        Map<String, Boolean> group = new LinkedHashMap<>();
        for (RedstoneInterfaceBlockEntity redstone : scan.redstoneInterfaces()) {
            if (!redstone.active() || redstone.targetName().isBlank()) {
                continue;
            }
            // Target names are compared trimmed and lower-cased, so " Kitchen " matches "kitchen".
            String name = redstone.targetName().strip().toLowerCase(Locale.ROOT);
            switch (redstone.mode()) {
                case ROOM_ON -> room.merge(name, true, (previous, next) -> previous && next);
                case ROOM_OFF -> room.put(name, false);
                case GROUP_ON -> group.merge(name, true, (previous, next) -> previous && next);
                case GROUP_OFF -> group.put(name, false);
                default -> { }
            }
        }
        for (var endpoint : scan.endpoints()) {
            String fixtureId = endpoint.address().fixtureId().toString();
            String externalId = endpoint.address().externalId();
            // One resolution yields both the state and its zone, so the crossfade snapshot below
            // is keyed by exactly the zone the renderer resolved -- never re-derived independently.
            var resolution = SmartResolver.resolve(smartHome, global, room, group,
                fixtureId, externalId);
            SmartLightingState state = resolution.state();
            int index = endpoint.networkIndex();
            // Only an explicit FALSE turns the pixel off; a null enabled value falls through to
            // rendering.
            if (Boolean.FALSE.equals(state.enabled())) {
                frame[index] = 0;
                continue;
            }
            // Position along the network in 0..1; for example, index 2 of 5 pixels gives 0.5, and
            // a one-pixel network uses 0.
            double normalized = frame.length == 1 ? 0.0D : (double) index / (frame.length - 1);
            int source = ProgramEngine.renderPixel(new EffectSpec(state.effect(), state.primary(),
                    state.secondary(), state.speedOrDefault(), state.widthOrDefault(),
                    state.easingOrDefault()),
                gameTime, programEpoch, programSeed, state.beatsPerMinute(), normalized, index);
            // Brightness is applied before the fade, so the blend ends at the dimmed live colour.
            frame[index] = scaleColor(source, state.brightness());
            var fade = zoneFades.get(resolution.zoneKey());
            if (fade != null) {
                // For example, at 5 ticks into a 20-tick fade the pixel is 25% of the way from the
                // snapshot to the live colour.
                long elapsed = gameTime - fade.startTick();
                if (elapsed >= 0 && elapsed < fade.ticks() && index < fade.from().length) {
                    // alpha 0 (just changed) shows the snapshot; alpha 1 shows the live zone state.
                    frame[index] = blendColor(fade.from()[index], frame[index],
                        (double) elapsed / fade.ticks());
                }
            }
        }
        // Drop finished fades so the map stays bounded.
        zoneFades.values().removeIf(fade -> gameTime - fade.startTick() >= fade.ticks());
    }

    /**
     * Snapshots the current rendered frame (the zone's PREVIOUS state, since this runs before the
     * frame is recomputed) so the next render can blend toward the new zone state over the declared
     * transition time. Instant changes (null or 0 ticks) carry no fade.
     */
    private void beginZoneFade(String zoneKey, SmartLightingState state) {
        // A null or non-positive transition means an instant change. Any fade still running for
        // the zone is dropped, so it snaps to the new state.
        int ticks = state == null || state.transitionTicks() == null
            ? 0 : Math.max(0, state.transitionTicks());
        if (ticks <= 0) {
            zoneFades.remove(zoneKey);
            return;
        }
        // A second change during a fade replaces it, and its snapshot may already be partly
        // blended.
        zoneFades.put(zoneKey, new ZoneFade(level == null ? 0L : level.getGameTime(), ticks,
            programFrame.clone()));
    }

    /**
     * Turns one-based coordinates into a row-major index; for example, (3, 2) on a width-8 screen
     * is 1 * 8 + 2 = 10.
     */
    private int screenIndex(int oneBasedX, int oneBasedY) {
        int x = oneBasedX - 1;
        int y = oneBasedY - 1;
        if (x < 0 || y < 0 || x >= screenLayout.width() || y >= screenLayout.height()) {
            throw new IllegalArgumentException(
                "Screen coordinate must be within 1," + screenLayout.width()
                    + " and 1," + screenLayout.height()
            );
        }
        return y * screenLayout.width() + x;
    }

    /**
     * A null brightness means full, and the value is clamped to 0..1. Channels are truncated, so
     * 0xFF8040 at 0.5 becomes 0x7F4020, and any bits above the 24 colour bits are dropped.
     */
    private static int scaleColor(int packed, Double brightness) {
        double value = Math.max(0.0D, Math.min(1.0D, brightness == null ? 1.0D : brightness));
        return ((int) (((packed >>> 16) & 0xff) * value) << 16)
            | ((int) (((packed >>> 8) & 0xff) * value) << 8)
            | (int) ((packed & 0xff) * value);
    }

    /**
     * Linear per-channel interpolation with rounding; for example, red 200 to 100 at 0.25 gives
     * 175.
     */
    private static int blendColor(int from, int to, double progress) {
        double t = Math.max(0.0D, Math.min(1.0D, progress));
        int r = (int) Math.round(((from >>> 16) & 0xff) + (((to >>> 16) & 0xff) - ((from >>> 16) & 0xff)) * t);
        int g = (int) Math.round(((from >>> 8) & 0xff) + (((to >>> 8) & 0xff) - ((from >>> 8) & 0xff)) * t);
        int b = (int) Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
        return (r << 16) | (g << 8) | b;
    }

    private EffectSpec effectSpec() {
        // Checked in priority order: the debug strobe for faults comes first, then the alarm, then
        // the configured program.
        if (debugMode && !faults.isEmpty()) {
            return new EffectSpec(EffectType.STROBE, RgbColor.DIAGNOSTIC_RED, RgbColor.BLACK, 2.0D, 0.5D,
                Easing.LINEAR);
        }
        if (isAlarmActive()) {
            return new EffectSpec(EffectType.ALARM, RgbColor.DIAGNOSTIC_RED, RgbColor.BLACK, 2.0D, 0.5D,
                Easing.LINEAR);
        }
        return new EffectSpec(effect, color, programSecondary(), programSpeed, programWidth, programEasing);
    }

    private RgbColor programSecondary() {
        // With no explicit secondary, the complement of the primary is used; for example, (255,
        // 80, 20) gives (0, 175, 235).
        return secondaryColor != null ? secondaryColor : new RgbColor(255 - color.red(), 255 - color.green(), 255 - color.blue());
    }

    private void applyFrame(ServerLevel level, List<FixtureBlockEntity> fixtures, int[] frame, double brightness) {
        // If the fixtures' pixel total no longer matches the frame, the network changed since the
        // scan. Nothing is sent, and a rescan and render are forced on the next tick.
        int mapped = 0;
        for (FixtureBlockEntity fixture : fixtures) {
            mapped += fixture.logicalPixels();
        }
        if (mapped != frame.length) {
            nextNetworkScanTick = 0L;
            nextUpdateTick = 0L;
            return;
        }
        int offset = 0;
        boolean changed = false;
        for (FixtureBlockEntity fixture : fixtures) {
            // Each fixture takes its slice starting at the running offset, and the frame is only
            // broadcast when at least one fixture changed.
            changed |= fixture.applyFrameTransient(frame, offset, brightness, coloredLightingEnabled);
            offset += fixture.logicalPixels();
        }
        if (changed) {
            broadcastFrame(level, fixtures, true);
        }
    }

    private void turnOffAndBroadcast(ServerLevel level, List<FixtureBlockEntity> fixtures) {
        // Fixtures that were already off report no change, so repeated off ticks send nothing.
        boolean changed = false;
        for (FixtureBlockEntity fixture : fixtures) {
            changed |= fixture.turnOffTransient();
        }
        if (changed) {
            broadcastFrame(level, fixtures, false);
        }
    }

    private void broadcastFrame(ServerLevel level, List<FixtureBlockEntity> fixtures, boolean frameEnabled) {
        // All payloads produced by one split share the same sequence number.
        long sequence = ++visualSequence;
        for (RgbNetworkFramePayload payload : RgbNetworkFramePayload.split(
            worldPosition, sequence, frameEnabled, coloredLightingEnabled, fixtures
        )) {
            PacketDistributor.sendToPlayersInDimension(level, payload);
        }
    }

    /**
     * Cost is proportional to the sum of all channels over 765, the channel sum of one white
     * pixel. For example, one full white pixel at a cost of 0.5 and brightness 1 gives a demand of
     * 0.5.
     */
    private static double pixelDemand(int[] frame, double fullWhiteCost, double brightness) {
        long channelTotal = 0L;
        for (int color : frame) {
            channelTotal += (color >>> 16) & 0xff;
            channelTotal += (color >>> 8) & 0xff;
            channelTotal += color & 0xff;
        }
        return channelTotal / 765.0D * fullWhiteCost * brightness;
    }

    private boolean isAlarmActive() {
        // Either source triggers the alarm effect and disables the show engine.
        return alarmActive || sensorAlarmActive;
    }

    private void resizeFrames(int pixels) {
        // The program frame starts over as zeros, because the engines repaint it anyway.
        if (programFrame.length != pixels) {
            programFrame = new int[pixels];
            // Indices no longer name the same pixels; fades captured for the old layout
            // would blend unrelated colors.
            zoneFades.clear();
        }
        if (stagedManualFrame.length != pixels) {
            // Manual frames keep their leading pixels: shrinking from 10 to 6 keeps the first 6,
            // and growing pads with black.
            stagedManualFrame = Arrays.copyOf(stagedManualFrame, pixels);
        }
        if (displayedManualFrame.length != pixels) {
            displayedManualFrame = Arrays.copyOf(displayedManualFrame, pixels);
        }
    }
}
