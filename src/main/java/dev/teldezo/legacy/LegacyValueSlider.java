/*
 * Client-side slider button holding one integer setting clamped to a range. A press on the button
 * starts a drag and sets the value from the mouse x position; dragging and each draw call keep
 * updating it until release. Every change of value goes to the owning controller screen together
 * with the setting id, and the value is drawn as a bar with a marker and a label showing the value
 * divided by 1000.
 */
package dev.teldezo.legacy;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
final class LegacyValueSlider extends GuiButton {
    private final String label;
    private final int setting;
    private final int minimum;
    private final int maximum;
    private final LegacyControllerGui owner;
    /**
     * Stored in thousandths of the shown number, so 1500 is drawn as 1.50.
     */
    private int value;
    private boolean dragging;

    LegacyValueSlider(int id, int x, int y, int width, String label, int setting, int minimum, int maximum,
                      LegacyControllerGui owner) {
        super(id, x, y, width, 20, "");
        this.label = label;
        this.setting = setting;
        this.minimum = minimum;
        this.maximum = maximum;
        this.owner = owner;
    }

    int setting() { return setting; }
    boolean dragging() { return dragging; }

    /**
     * Clamps to the range but, unlike a drag, does not notify the owner.
     */
    void setValue(int next) {
        value = Math.max(minimum, Math.min(maximum, next));
    }

    @Override
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        if (!super.func_146116_c(mc, mouseX, mouseY)) return false;
        dragging = true;
        updateFromMouse(mouseX);
        return true;
    }

    @Override
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
        if (dragging) updateFromMouse(mouseX);
    }

    @Override
    public void func_146118_a(int mouseX, int mouseY) {
        dragging = false;
    }

    /**
     * Maps the mouse onto the track with a 4-pixel margin on each side. Example: x 10, width 108,
     * range 0 to 2000, mouse at 64 gives (64-14)/100 = 0.5 and value 1000; Math.max(1, ...) keeps
     * a width of 8 or less from dividing by zero or a negative.
     */
    private void updateFromMouse(int mouseX) {
        double fraction = Math.max(0.0, Math.min(1.0,
            (mouseX - field_146128_h - 4) / (double) Math.max(1, field_146120_f - 8)));
        int next = (int) Math.round(minimum + (maximum - minimum) * fraction);
        // Skipping unchanged values stops repeated owner calls while the mouse rests.
        if (next == value) return;
        value = next;
        owner.spotChanged(setting, value);
    }

    @Override
    public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
        if (!field_146125_m) return;
        // While dragging, the value also follows the cursor on every frame.
        if (dragging) updateFromMouse(mouseX);
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f,
            field_146129_i + field_146121_g, 0xFF10171E);
        // Bar length in proportion to the value inside the inner width, at least 1 pixel so the
        // marker never sits on the left border.
        int fill = Math.max(1, (int) ((double) ((field_146120_f - 2) * (value - minimum))
            / (maximum - minimum)));
        func_73734_a(field_146128_h + 1, field_146129_i + 1, field_146128_h + 1 + fill,
            field_146129_i + field_146121_g - 1, 0xFF8E2A6B);
        int marker = field_146128_h + 1 + fill;
        func_73734_a(marker - 1, field_146129_i + 1, marker + 2,
            field_146129_i + field_146121_g - 1, 0xFFFFFFFF);
        // A range that allows negatives shows an explicit sign, such as +0.25 or -0.25.
        String shown = minimum < 0
            ? String.format(Locale.ROOT, "%+.2f", value / 1000.0)
            : String.format(Locale.ROOT, "%.2f", value / 1000.0);
        mc.field_71466_p.func_78276_b(label + "  " + shown, field_146128_h + 6,
            field_146129_i + 6, 0xFFFFFFFF);
    }
}
