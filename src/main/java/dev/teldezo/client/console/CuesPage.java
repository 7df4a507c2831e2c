/*
 * Builds the cue page of the show console: a scrollable cue list on the left and, beside it,
 * transport buttons, record/update/load/delete tools, a name box, timing sliders and a loop
 * toggle. Each cue edit copies the cue list, changes the copy and passes it through console.edit.
 * Some edits then call sendNow and requestRebuild, so build runs again with the new selection. The
 * selected index and scroll offset are static, so they outlast any one page object, and build
 * pulls the selection back when the list shrinks. refresh rebuilds when the name box is idle and
 * out of step with the selected cue, and a quick second click on a row sends JUMP.
 */
package dev.teldezo.client.console;

import dev.teldezo.client.ShowClientCache;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.ShowCue;
import dev.teldezo.network.ShowCommandPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** The show itself: a cue table and record/update/load/delete tools. */
final class CuesPage extends ConsolePage {
	/**
	 * Height of one list row in pixels, used both to draw rows and to map a click's y position
	 * back to a row index.
	 */
	private static final int ROW = 16;
	/**
	 * Index into the cue list, or -1 for none; static, so every CuesPage instance shares it.
	 */
	private static int selectedCue = -1;
	/**
	 * First visible row, clamped in renderBackground and mouseScrolled to 0..size - visibleRows.
	 */
	private static int scroll;

	private EditBox nameBox;
	/**
	 * Time and row of the previous list click, compared in mouseClicked to detect a double click.
	 */
	private long lastClickMillis;
	private int lastClickedCue = -1;

	CuesPage(ShowConsoleScreen console) {
		super(console);
	}

	private int listWidth() {
		// The list takes 56% of the page width but never less than 180 px; for example, width 400
		// gives 224.
		return Math.max(180, (int) (width * 0.56));
	}

	private int visibleRows() {
		// Rows that fit below the 16 px header, at least 1; for example, height 200 gives 184 / 16
		// = 11.
		return Math.max(1, (height - 16) / ROW);
	}

	private List<ShowCue> cues() {
		return console.program().cues();
	}

	private ShowCue selected() {
		return selectedCue >= 0 && selectedCue < cues().size() ? cues().get(selectedCue) : null;
	}

	@Override
	void build() {
		// Pull the selection back to the last cue if the list shrank; an empty list sets it to -1.
		if (selectedCue >= cues().size()) {
			selectedCue = cues().size() - 1;
		}
		// The right-hand column starts 8 px after the list; half is each button's width in a
		// two-button row, leaving a 2 px gap.
		int rx = x + listWidth() + 8;
		int rw = width - listWidth() - 8;
		int half = (rw - 2) / 2;
		add(new FlatButton(rx, y, rw, 28,
				Component.translatable("gui.teldezo.console.go"),
				b -> console.command(ShowCommandPayload.GO, 0)).accent(ConsoleTheme.GOOD).selected(true));
		add(new FlatButton(rx, y + 30, half, 16,
				Component.translatable("gui.teldezo.console.back"), b -> console.command(ShowCommandPayload.BACK, 0)));
		add(new FlatButton(rx + half + 2, y + 30, half, 16,
				Component.translatable("gui.teldezo.console.release"),
				b -> console.command(ShowCommandPayload.RELEASE, 0)).accent(ConsoleTheme.BAD));
		// Record is disabled once the list holds the client-cached maximum number of cues.
		boolean full = cues().size() >= ShowClientCache.maximumCues();
		FlatButton record = add(new FlatButton(rx, y + 52, half, 16,
				Component.translatable("gui.teldezo.console.record"), b -> {
					int after = selectedCue;
					console.edit(p -> p.recordCue("", after));
					// Select the newly recorded row: after + 1 when a cue was selected, otherwise
					// the last row of the updated list.
					selectedCue = after < 0 ? cues().size() - 1 : after + 1;
					console.sendNow();
					console.requestRebuild();
				}).accent(ConsoleTheme.BAD));
		record.active = !full;
		// Update keeps the selected cue's name, fade, follow and bpm but takes everything else
		// from the current live state.
		FlatButton update = add(new FlatButton(rx + half + 2, y + 52, half, 16,
				Component.translatable("gui.teldezo.console.update"),
				b -> replaceSelected(c -> console.program().live().withName(c.name()).withTiming(
						c.fadeTicks(), c.followTicks(), c.bpm()))));
		FlatButton load = add(new FlatButton(rx, y + 70, half, 16,
				Component.translatable("gui.teldezo.console.load"), b -> {
					ShowCue chosen = selected();
					if (chosen == null) {
						return;
					}
					// Load copies the selected cue into live state under the name Live and sends
					// it at once; the cue list and selection stay as they were.
					console.edit(p -> p.withLive(chosen.withName("Live")));
					console.sendNow();
				}));
		FlatButton delete = add(new FlatButton(rx + half + 2, y + 70, half, 16,
				Component.translatable("gui.teldezo.console.delete"), b -> {
					int index = selectedCue;
					if (index < 0 || index >= cues().size()) {
						return;
					}
					List<ShowCue> copy = new ArrayList<>(cues());
					copy.remove(index);
					console.edit(p -> p.withCues(copy));
					// Keep the selection at the same position, or on the new last row; deleting
					// the only cue leaves -1.
					selectedCue = Math.min(index, copy.size() - 1);
					console.sendNow();
					console.requestRebuild();
				}));
		ShowCue cue = selected();
		boolean hasCue = cue != null;
		update.active = hasCue;
		load.active = hasCue;
		delete.active = hasCue;

		nameBox = add(new EditBox(font(), rx + 1, y + 92, rw - 2, 14,
				Component.translatable("gui.teldezo.console.cue_name")));
		nameBox.setMaxLength(ShowCue.MAX_NAME_LENGTH);
		nameBox.setValue(hasCue ? cue.name() : "");
		nameBox.setEditable(hasCue);
		// Each keystroke renames the selected cue; the equality check skips the edit when the text
		// already matches the cue's name.
		nameBox.setResponder(value -> {
			if (selected() != null && !value.equals(selected().name())) {
				replaceSelected(c -> c.withName(value));
			}
		});

		// With no selection, the sliders show a fresh cue built from the first live layer; they
		// are disabled below, so these values are only displayed.
		ShowCue timing = hasCue ? cue : ShowCue.of("", console.program().live().layers().get(0));
		// Fade is edited in seconds from 0 to 30 and stored as ticks at 20 per second, so 1.5 s
		// stores 30.
		FlatSlider fade = add(new FlatSlider(rx, y + 112, rw, 16,
				ShowConsoleScreen.tr("gui.teldezo.console.fade"), 0, 30, timing.fadeTicks() / 20.0,
				v -> String.format(Locale.ROOT, "%.1fs", v),
				v -> replaceSelected(c -> c.withTiming((int) Math.round(v * 20), c.followTicks(), c.bpm()))));
		// Follow values below zero mean manual and store -1; other values convert to ticks, so 2.5
		// s stores 50.
		FlatSlider follow = add(new FlatSlider(rx, y + 130, rw, 16,
				ShowConsoleScreen.tr("gui.teldezo.console.follow"), -1, 60,
				timing.followTicks() < 0 ? -1 : timing.followTicks() / 20.0,
				v -> v < 0 ? ShowConsoleScreen.tr("gui.teldezo.console.manual")
						: String.format(Locale.ROOT, "%.1fs", v),
				v -> replaceSelected(c -> c.withTiming(c.fadeTicks(),
						v < 0 ? -1 : (int) Math.round(v * 20), c.bpm()))));
		// The range starts at 19 so the lowest notch reads inherit and stores 0; a cue bpm of 0 or
		// less starts there, while 120 stores 120.
		FlatSlider tempo = add(new FlatSlider(rx, y + 148, rw, 16,
				ShowConsoleScreen.tr("gui.teldezo.console.cue_bpm"), 19, 400,
				timing.bpm() <= 0 ? 19 : timing.bpm(),
				v -> v < 20 ? ShowConsoleScreen.tr("gui.teldezo.console.inherit")
						: Integer.toString((int) Math.round(v)),
				v -> replaceSelected(c -> c.withTiming(c.fadeTicks(), c.followTicks(),
						v < 20 ? 0 : (int) Math.round(v)))));
		fade.active = hasCue;
		follow.active = hasCue;
		tempo.active = hasCue;

		add(new FlatButton(rx, y + 170, rw, 16,
				Component.translatable(console.program().loop()
						? "gui.teldezo.console.loop_on" : "gui.teldezo.console.loop_off"),
				b -> {
					// Toggles loop and rebuilds so the button's label and selected state follow;
					// no sendNow is called here.
					console.edit(p -> p.withLoop(!p.loop()));
					console.requestRebuild();
				}).selected(console.program().loop()));
	}

	/**
	 * Applies change to the selected cue in a copied list and hands the copy to console.edit,
	 * doing nothing without a valid selection; unlike record and delete, it neither sends nor
	 * rebuilds.
	 */
	private void replaceSelected(UnaryOperator<ShowCue> change) {
		int index = selectedCue;
		if (index < 0 || index >= cues().size()) {
			return;
		}
		List<ShowCue> copy = new ArrayList<>(cues());
		copy.set(index, change.apply(copy.get(index)));
		console.edit(p -> p.withCues(copy));
	}

	@Override
	void refresh() {
		// Only while the user is not typing: if the box text differs from the selected cue's name,
		// rebuild so the box and sliders reload from the program.
		if (nameBox != null && !nameBox.isFocused()) {
			ShowCue cue = selected();
			String name = cue == null ? "" : cue.name();
			if (!nameBox.getValue().equals(name)) {
				console.requestRebuild();
			}
		}
	}

	@Override
	boolean isTyping() {
		return nameBox != null && nameBox.isFocused();
	}

	@Override
	void renderBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		Font font = font();
		int lw = listWidth();
		ConsoleTheme.panel(g, x, y, lw, height);
		g.fill(x + 1, y + 1, x + lw - 1, y + 13, ConsoleTheme.PANEL_RAISED);
		g.text(font, "#", x + 5, y + 3, ConsoleTheme.FAINT, false);
		String header = ShowConsoleScreen.tr("gui.teldezo.console.col_name") + "  "
				+ Component.translatable("gui.teldezo.console.cue_count", cues().size(),
						ShowClientCache.maximumCues()).getString();
		g.text(font, header, x + 22, y + 3, ConsoleTheme.FAINT, false);
		g.text(font, ShowConsoleScreen.tr("gui.teldezo.console.col_timing"), x + lw - 70, y + 3,
				ConsoleTheme.FAINT, false);

		List<ShowCue> cues = cues();
		CuePlayback playback = console.playback();
		// Game time for the fade bar, or 0 when no level is loaded.
		long now = Minecraft.getInstance().level == null ? 0
				: Minecraft.getInstance().level.getGameTime();
		scroll = Mth.clamp(scroll, 0, Math.max(0, cues.size() - visibleRows()));
		if (cues.isEmpty()) {
			g.textWithWordWrap(font, Component.translatable("gui.teldezo.console.no_cues"),
					x + 8, y + 22, lw - 16, ConsoleTheme.MUTED);
		}
		// Clip rows to the area below the 13 px header strip.
		g.enableScissor(x + 1, y + 14, x + lw - 1, y + height - 1);
		// One extra row lets a partly visible row show at the bottom, where the scissor cuts it
		// off.
		for (int row = 0; row < visibleRows() + 1; row++) {
			int index = scroll + row;
			if (index >= cues.size()) {
				break;
			}
			ShowCue cue = cues.get(index);
			int ry = y + 15 + row * ROW;
			boolean playing = playback.current() == index;
			boolean hovered = inside(mouseX, mouseY, x + 1, ry, lw - 2, ROW - 1);
			int fill = index == selectedCue ? ConsoleTheme.PANEL_HOVER
					: hovered ? ConsoleTheme.PANEL_RAISED : ConsoleTheme.PANEL;
			g.fill(x + 1, ry, x + lw - 1, ry + ROW - 1, fill);
			if (playing) {
				// The playing row gets a translucent bar whose width follows fadeProgress, plus a
				// solid 2 px marker on its left edge.
				double progress = playback.fadeProgress(now);
				g.fill(x + 1, ry, x + 1 + (int) ((lw - 2) * progress), ry + ROW - 1, 0x3032E07A);
				g.fill(x + 1, ry, x + 3, ry + ROW - 1, ConsoleTheme.GOOD);
			}
			if (index == selectedCue) {
				ConsoleTheme.outline(g, x + 1, ry, lw - 2, ROW - 1, ConsoleTheme.ACCENT);
			}
			g.text(font, Integer.toString(index + 1), x + 6, ry + 4,
					playing ? ConsoleTheme.GOOD : ConsoleTheme.MUTED, false);
			String name = cue.name().isEmpty() ? "—" : cue.name();
			// Leaves 22 px on the left for the row number and 78 px on the right for the timing
			// text.
			int nameWidth = lw - 22 - 78;
			if (font.width(name) > nameWidth) {
				name = font.plainSubstrByWidth(name, nameWidth);
			}
			g.text(font, name, x + 22, ry + 4, ConsoleTheme.TEXT, false);
			// Shows fade seconds, then an arrow and follow time when the cue auto-follows, then
			// bpm when set; 40 fade ticks, 100 follow ticks and bpm 128 give "2.0s →5s ♩128".
			String timing = String.format(Locale.ROOT, "%.1fs", cue.fadeTicks() / 20.0)
					+ (cue.autoFollows() ? String.format(Locale.ROOT, " →%.0fs", cue.followTicks() / 20.0) : "")
					+ (cue.bpm() > 0 ? " ♩" + cue.bpm() : "");
			g.text(font, timing, x + lw - 6 - font.width(timing), ry + 4, ConsoleTheme.MUTED, false);
		}
		g.disableScissor();

		int rx = x + lw + 8;
		int rw = width - lw - 8;
		List<FormattedCharSequence> help =
				font.split(Component.translatable("gui.teldezo.console.cue_help"), rw);
		// Draw the help text only if all its 9 px lines fit below y + 192.
		if (y + 192 + help.size() * 9 <= y + height) {
			for (int line = 0; line < help.size(); line++) {
				g.text(font, help.get(line), rx, y + 192 + line * 9,
						ConsoleTheme.FAINT, false);
			}
		}
	}

	@Override
	boolean mouseClicked(double mouseX, double mouseY, int button) {
		int lw = listWidth();
		// Only clicks below the 15 px header count.
		if (!inside(mouseX, mouseY, x, y + 15, lw, height - 15)) {
			return false;
		}
		// For example, a click 40 px below the list top with scroll 3 gives 3 + 25 / 16 = row
		// index 4.
		int index = scroll + (int) ((mouseY - y - 15) / ROW);
		if (index < 0 || index >= cues().size()) {
			return false;
		}
		long now = Util.getMillis();
		// A second click on the same row within 350 ms sends JUMP for that cue, and the row
		// is still selected.
		if (index == lastClickedCue && now - lastClickMillis < 350) {
			console.command(ShowCommandPayload.JUMP, index);
		}
		// The click time is kept even after a jump, so a third quick click on the same row sends
		// JUMP again.
		lastClickedCue = index;
		lastClickMillis = now;
		// Rebuild only when the selection changes, so the tools reload for the new cue.
		if (selectedCue != index) {
			selectedCue = index;
			console.requestRebuild();
		}
		return true;
	}

	@Override
	boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		if (!inside(mouseX, mouseY, x, y, listWidth(), height)) {
			return false;
		}
		// Each wheel event moves exactly one row whatever its size; a positive delta scrolls up.
		scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, Math.max(0, cues().size() - visibleRows()));
		return true;
	}
}
