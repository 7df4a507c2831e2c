/*
 * A client-only gate that shows a photosensitivity warning in place of the main menu until the
 * player accepts it once. install loads the accepted flag from a client config file and registers
 * an event listener, and the listener swaps the main menu for a WarningScreen that wraps it.
 * Accepting saves the flag and opens the wrapped menu, while the other button shuts the game down.
 * The flag and config are static, so install must run before any screen can call accept.
 */
package dev.teldezo.legacy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
final class LegacyPhotosensitivityWarning
{
    private static boolean installed;
    private static boolean accepted;
    private static Configuration config;

    static void install()
    {
        // Guards against a second install, which would register a second listener and load the
        // config again.
        if (installed)
        {
            return;
        }
        installed = true;
        config = new Configuration(new File(
                Minecraft.func_71410_x().field_71412_D,
                "config/teldezo-client.cfg"
        ));
        config.load();
        // A missing key defaults to false, so a fresh setup shows the warning; if reading added
        // anything to the config, the check below saves it.
        accepted = config.getBoolean(
                "photosensitivityWarningAccepted",
                "client",
                false,
                "Whether the TeldeZo photosensitivity warning was accepted."
        );
        if (config.hasChanged())
        {
            config.save();
        }
        MinecraftForge.EVENT_BUS.register(new LegacyPhotosensitivityWarning());
    }

    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event)
    {
        // Checked on every GUI open, so the warning comes back whenever the main menu would
        // appear, until it is accepted.
        if (!accepted && event.getGui() instanceof GuiMainMenu)
        {
            event.setGui(new WarningScreen(event.getGui()));
        }
    }

    private static void accept()
    {
        accepted = true;
        // The default given to get only matters when the key is missing; set(true) writes the
        // value either way.
        config.get("client", "photosensitivityWarningAccepted", true).set(true);
        config.save();
    }

    private LegacyPhotosensitivityWarning() {}

    private static final class WarningScreen extends GuiScreen
    {
        private final GuiScreen next;

        WarningScreen(GuiScreen next)
        {
            this.next = next;
        }

        @Override
        public void func_73866_w_()
        {
            // Buttons are 300 wide and centred by starting 150 left of mid-screen; they sit below
            // the text panel, which ends 92 above the bottom.
            field_146292_n.add(new GuiButton(
                    0,
                    field_146294_l / 2 - 150,
                    field_146295_m - 72,
                    300,
                    20,
                    "I understand - Continue"
            ));
            field_146292_n.add(new GuiButton(
                    1,
                    field_146294_l / 2 - 150,
                    field_146295_m - 46,
                    300,
                    20,
                    "Exit Game"
            ));
        }

        @Override
        protected void func_146284_a(GuiButton button) throws IOException
        {
            if (button.field_146127_k == 0)
            {
                accept();
                // Opens the main menu this screen replaced, so the normal flow goes on.
                field_146297_k.func_147108_a(next);
            }
            else if (button.field_146127_k == 1)
            {
                field_146297_k.func_71400_g();
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks)
        {
            func_73734_a(0, 0, field_146294_l, field_146295_m, 0xFF081018);
            func_73734_a(
                    field_146294_l / 2 - 310,
                    24,
                    field_146294_l / 2 + 310,
                    field_146295_m - 92,
                    0xFF14212B
            );
            func_73732_a(
                    field_146289_q,
                    "Photosensitivity Warning",
                    field_146294_l / 2,
                    48,
                    0xFFD979
            );

            List<String> lines = new ArrayList<String>();
            // Paragraphs wrap at 560 pixels, and the text is drawn from 280 left of centre, so the
            // block sits centred in the 620-wide panel.
            lines.addAll(field_146289_q.func_78271_c(
                    "TeldeZo can display rapidly changing colours, flashing patterns, "
                            + "and high-contrast lighting effects. These may trigger seizures "
                            + "or other adverse reactions in people with photosensitive epilepsy.",
                    560
            ));
            lines.add("");
            lines.addAll(field_146289_q.func_78271_c(
                    "If you experience dizziness, altered vision, eye or muscle twitches, "
                            + "loss of awareness, disorientation, or any discomfort, stop playing "
                            + "immediately and move away from the screen.",
                    560
            ));
            lines.add("");
            lines.addAll(field_146289_q.func_78271_c(
                    "Play in a well-lit room, avoid playing while tired, and keep a safe "
                            + "distance from the display.",
                    560
            ));

            int y = 78;
            for (String line : lines)
            {
                func_73731_b(field_146289_q, line, field_146294_l / 2 - 280, y, 0xD8E1E8);
                // Each line, blank separators included, takes 12 pixels, starting at y 78.
                y += 12;
            }
            // The superclass draws the buttons last, so they appear over the filled background.
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }
    }
}
