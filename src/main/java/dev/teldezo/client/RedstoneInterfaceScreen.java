/*
 * Client screen for setting up a redstone interface: the player picks a mode from a two-column
 * grid of buttons, toggles inversion and, for modes that need one, types a target name. Each
 * change goes to the server as a SetRedstoneInterfacePayload carrying the interface position, the
 * mode ordinal, the inverted flag and the target text. The local mode and inverted flag start from
 * the menu at init and are replaced once by the menu's values, the first time adoptMenuValues
 * finds the menu synced. That check runs on every background draw, before every button click is
 * applied, and on close. The background draws the panels and a bar for the input strength, flipped
 * when inverted; the labels show the current mode's help text and an active or inactive status.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.RedstoneInterfaceMode;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.menu.RedstoneInterfaceMenu;
import dev.teldezo.network.SetRedstoneInterfacePayload;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class RedstoneInterfaceScreen extends AbstractContainerScreen<RedstoneInterfaceMenu> {
    /**
     * Colors are ARGB ints, passed to graphics.fill and graphics.text.
     */
    private static final int PANEL = 0xEE18202A;
    private static final int PANEL_INNER = 0xDD222D39;
    private static final int BORDER = 0xFF384A5C;
    private static final int TEXT = 0xFFE7F1F8;
    private static final int MUTED = 0xFF9AAEBD;
    private static final int GOOD = 0xFF62E38B;
    private static final int ACCENT = 0xFF61D7FF;

    /**
     * One button per mode, keyed by enum, so updateButtons can disable the button of the selected
     * mode.
     */
    private final Map<RedstoneInterfaceMode, Button> modeButtons = new EnumMap<>(RedstoneInterfaceMode.class);
    private RedstoneInterfaceMode mode;
    private boolean inverted;
    /** Whether mode and inverted hold the interface's values; at init the menu's data slots are still zero. */
    private boolean adopted;
    private Button invertButton;
    private EditBox targetBox;

    public RedstoneInterfaceScreen(RedstoneInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 300, 306);
        // Places the inherited inventory label far below the 306-pixel-high panel.
        inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        mode = menu.mode();
        inverted = menu.inverted();
        // The box is 256 pixels wide and sits under the mode grid; updateTargetVisibility decides
        // whether it shows at all.
        targetBox = new EditBox(font, leftPos + 20, topPos + 201, 256, 22,
                Component.translatable("gui.teldezo.redstone.target"));
        targetBox.setMaxLength(SmartHomeModel.MAX_NAME_LENGTH);
        targetBox.setValue(menu.initialTargetName());
        // The responder only recomputes visibility; typed text is sent only by a button press or
        // on close.
        targetBox.setResponder(ignored -> updateTargetVisibility());
        addRenderableWidget(targetBox);
        RedstoneInterfaceMode[] values = RedstoneInterfaceMode.values();
        for (int index = 0; index < values.length; index++) {
            RedstoneInterfaceMode candidate = values[index];
            // Modes fill two columns row by row; for example, index 3 gives column 1 and row 1, so
            // the button sits at leftPos + 152, topPos + 101.
            int column = index % 2;
            int row = index / 2;
            Button button = addRenderableWidget(Button.builder(modeLabel(candidate), ignored -> {
                // Adopting first means the clicked mode is not overwritten by a later adoption,
                // and the inverted flag that is sent is the interface's value rather than the
                // starting zero.
                adoptMenuValues();
                mode = candidate;
                updateButtons();
                sendConfiguration();
            }).bounds(leftPos + 20 + column * 132, topPos + 72 + row * 29, 124, 24).build());
            modeButtons.put(candidate, button);
        }
        // Same pattern as the mode buttons: adopt, flip, relabel, send.
        invertButton = addRenderableWidget(Button.builder(invertLabel(), clicked -> {
            adoptMenuValues();
            inverted = !inverted;
            clicked.setMessage(invertLabel());
            sendConfiguration();
        }).bounds(leftPos + 20, topPos + 232, 256, 22).build());
        // Runs after the box exists, so both the disabled mode button and the box visibility match
        // the starting mode.
        updateButtons();
    }

    /**
     * Takes effect at most once; after that, changes in the menu no longer override what the
     * player has chosen on this screen.
     */
    private void adoptMenuValues() {
        if (!adopted && menu.synced()) {
            adopted = true;
            mode = menu.mode();
            inverted = menu.inverted();
            invertButton.setMessage(invertLabel());
            updateButtons();
        }
    }

    private void updateButtons() {
        // The selected mode's button is inactive, so it cannot be pressed again, and every other
        // button is active.
        modeButtons.forEach((candidate, button) -> button.active = candidate != mode);
        updateTargetVisibility();
    }

    private void updateTargetVisibility() {
        if (targetBox != null) {
            // Editability follows visibility, so a hidden box cannot take text; a null mode leaves
            // it hidden.
            targetBox.visible = mode != null && mode.requiresTarget();
            targetBox.setEditable(targetBox.visible);
        }
    }

    private void sendConfiguration() {
        // The mode is sent as its enum ordinal, so the receiver must decode it with the same enum
        // order.
        ClientPacketDistributor.sendToServer(new SetRedstoneInterfacePayload(menu.interfacePos(), mode.ordinal(),
                inverted, targetBox == null ? "" : targetBox.getValue()));
    }

    private Component invertLabel() {
        return Component.translatable(inverted ? "gui.teldezo.redstone.inverted" : "gui.teldezo.redstone.normal");
    }

    private static Component modeLabel(RedstoneInterfaceMode mode) {
        // The translation key comes from the enum name lowercased with Locale.ROOT, so a constant
        // FOO_BAR gives "gui.teldezo.redstone.mode.foo_bar" whatever the default locale is.
        return Component.translatable("gui.teldezo.redstone.mode." + mode.name().toLowerCase(Locale.ROOT));
    }

    private static Component modeHelp(RedstoneInterfaceMode mode) {
        return Component.translatable("gui.teldezo.redstone.help." + mode.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Checked every frame, so the first frame after the menu syncs takes the interface's
        // values.
        adoptMenuValues();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        outline(graphics, leftPos, topPos, imageWidth, imageHeight, BORDER);
        graphics.fill(leftPos + 10, topPos + 54, leftPos + imageWidth - 10, topPos + imageHeight - 12, PANEL_INNER);
        outline(graphics, leftPos + 10, topPos + 54, imageWidth - 20, imageHeight - 66, 0xFF2E3D4B);

        // Assumes a strength of 0 to 15; inverted, an input of 4 shows as 11.
        int strength = inverted ? 15 - menu.inputStrength() : menu.inputStrength();
        graphics.fill(leftPos + 20, topPos + 273, leftPos + 276, topPos + 282, 0xFF10171E);
        // Scales strength to the 256-pixel bar: 11 gives round(256 * 11 / 15) = round(187.7) = 188
        // pixels.
        int fill = Math.round(256.0F * strength / 15.0F);
        graphics.fill(leftPos + 20, topPos + 273, leftPos + 20 + fill, topPos + 282, ACCENT);
    }

    /**
     * Coordinates here are relative to the panel, unlike extractBackground, which adds leftPos and
     * topPos.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 12, 10, TEXT, false);
        graphics.text(font, modeHelp(mode), 12, 24, MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.redstone.choose"), 20, 58, MUTED, false);
        int strength = inverted ? 15 - menu.inputStrength() : menu.inputStrength();
        // The strength is passed as a translation argument, and any strength above zero counts as
        // active.
        Component status = Component.translatable(strength > 0 ? "gui.teldezo.redstone.active"
                : "gui.teldezo.redstone.inactive", strength);
        if (mode.requiresTarget()) {
            graphics.text(font, Component.translatable("gui.teldezo.redstone.target"), 20, 188, MUTED, false);
        }
        graphics.text(font, status, 20, 260, strength > 0 ? GOOD : MUTED, false);
        graphics.text(font, Component.translatable("gui.teldezo.redstone.saved"), 20, 289, MUTED, false);
    }

    /**
     * Draws four 1-pixel strips along the inner edges of the given rectangle.
     */
    private static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /** While the target box takes typing, every key but Escape goes to it, so the inventory key types a letter. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (targetBox.visible && targetBox.isFocused() && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            targetBox.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Sends the configuration so a target name typed without pressing a button still reaches
        // the server, but never the zeros the screen held before the interface's values arrived.
        adoptMenuValues();
        if (adopted) {
            sendConfiguration();
        }
        super.onClose();
    }
}
