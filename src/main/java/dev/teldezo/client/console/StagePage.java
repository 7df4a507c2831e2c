/*
 * Draws a console page that projects each cached fixture position onto a flat map along one of
 * three axis pairs, lets the user pick fixtures by click or drag rectangle, and edits named
 * fixture groups. On each frame with fixtures, renderBackground recomputes minA, minB, scale and
 * cell from the fixture list. The click hit test and the rubber-band release reuse those fields,
 * so picking matches the last drawn frame. Group edits pass a function over the program to
 * console.edit and then call sendNow. The group rows are laid out the same way in rendering and in
 * mouseClicked, so the two calculations must stay in step.
 */
package dev.teldezo.client.console;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.client.ShowClientCache;
import dev.teldezo.client.SpotlightRenderer;
import dev.teldezo.domain.show.ShowGroup;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.network.ShowSyncPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * The Stage page: an orthographic placement map with Top/Front/Side views,
 * a selection set, rubber-band plus shift/ctrl picking, a fixture group
 * manager, and live beam direction arrows.
 *
 * <p>Selection and view are statics, so they survive a screen reopen. Beam
 * arrow directions come from {@link SpotlightRenderer#beamDirection}.</p>
 */
final class StagePage extends ConsolePage {
	/**
	 * Width of the right-hand group column. The map's width subtracts this value plus an 8-pixel
	 * gap.
	 */
	private static final int GROUP_PANEL_WIDTH = 128;
	/**
	 * Row pitch of the group list. Each row is painted GROUP_ROW - 1 pixels tall, which leaves a
	 * 1-pixel gap between rows.
	 */
	private static final int GROUP_ROW = 14;

	/** The projected view. */
	enum View { TOP, FRONT, SIDE }

	/**
	 * Drives the axis mapping in axisA, axisB and drawBeamArrow.
	 */
	private static View view = View.TOP;
	/**
	 * Insertion-ordered, so the groups built from it keep members in the order they were picked.
	 */
	private static final Set<UUID> SELECTION = new LinkedHashSet<>();
	/**
	 * An empty string means no group is active. It is matched against group names
	 * case-insensitively.
	 */
	private static String selectedGroup = "";

	/**
	 * Created in build; isTyping checks for null in case it is called before build.
	 */
	private EditBox nameBox;
	/**
	 * True from a left click on empty map space until the mouse is released. All box coordinates
	 * are screen pixels.
	 */
	private boolean boxSelecting;
	private double boxStartX, boxStartY, boxEndX, boxEndY;

	/** Projection set up per frame: block coordinate = min + screen offset / scale. */
	private double minA;
	/**
	 * Horizontal offset for the second projected axis, set the same way as minA.
	 */
	private double minB;
	/**
	 * Pixels per block, clamped to 2..28 by computeProjection.
	 */
	private double scale = 1.0;
	/**
	 * Side length of a fixture marker in pixels, clamped to 3..14.
	 */
	private int cell = 6;

	StagePage(final ShowConsoleScreen console) {
		super(console);
	}

	private int mapX() {
		return this.x;
	}

	/**
	 * The map starts below the 20-pixel toolbar row of view and selection buttons.
	 */
	private int mapY() {
		return this.y + 20;
	}

	private int mapWidth() {
		// Leaves the group column plus an 8-pixel gap on the right.
		return this.width - GROUP_PANEL_WIDTH - 8;
	}

	private int mapHeight() {
		return this.height - 20;
	}

	@Override
	void build() {
		final View[] views = View.values();
		for (int i = 0; i < views.length; i++) {
			final View candidate = views[i];
			// The buttons sit 42 pixels apart and are 40 wide. Each label key comes from the
			// lower-cased constant name, e.g. view.top. A click stores the view and requests a
			// rebuild, so the selected highlight moves to the new button.
			add(new FlatButton(this.x + i * 42, this.y, 40, 16, Component.translatable("gui.teldezo.console.view." + candidate.name().toLowerCase(Locale.ROOT)), button -> {
				view = candidate;
				this.console.requestRebuild();
			}).selected(view == candidate));
		}
		// Replaces the selection with every cached fixture id and leaves selectedGroup as it is.
		add(new FlatButton(this.x + 130, this.y, 34, 16, Component.translatable("gui.teldezo.console.select_all"), button -> {
			SELECTION.clear();
			ShowClientCache.fixtures().forEach(fixture -> SELECTION.add(fixture.id()));
		}));
		add(new FlatButton(this.x + 166, this.y, 36, 16, Component.translatable("gui.teldezo.console.select_none"), button -> {
			// Clearing the selection also drops the active group, unlike select-all.
			SELECTION.clear();
			selectedGroup = "";
		}));

		// Group panel (right).
		final int px = this.x + this.width - GROUP_PANEL_WIDTH;
		this.nameBox = add(new EditBox(font(), px + 1, this.y + 1, GROUP_PANEL_WIDTH - 2, 14, Component.translatable("gui.teldezo.console.group_name")));
		this.nameBox.setMaxLength(32);
		this.nameBox.setHint(Component.translatable("gui.teldezo.console.group_hint"));
		add(new FlatButton(px, this.y + 18, GROUP_PANEL_WIDTH, 16, Component.translatable("gui.teldezo.console.group_create"), button -> createGroup()));

		// (128 - 2) / 2 = 63, so the add and remove buttons plus their 2-pixel gap span the full
		// 128-pixel column.
		final int half = (GROUP_PANEL_WIDTH - 2) / 2;
		final int bottom = this.y + this.height - 16;
		add(new FlatButton(px, bottom - 18, half, 16, Component.translatable("gui.teldezo.console.group_add"), button -> changeGroup(true)));
		add(new FlatButton(px + half + 2, bottom - 18, half, 16, Component.translatable("gui.teldezo.console.group_remove"), button -> changeGroup(false)));
		add(new FlatButton(px, bottom, GROUP_PANEL_WIDTH, 16, Component.translatable("gui.teldezo.console.group_delete"), button -> deleteGroup()).accent(ConsoleTheme.BAD));
	}

	@Override
	boolean isTyping() {
		return this.nameBox != null && this.nameBox.isFocused();
	}

	private void createGroup() {
		String name = this.nameBox.getValue().strip();
		if (name.isEmpty()) {
			// An empty name falls back to "Group N", the first N from the current group count plus
			// one that no group holds, so it replaces none. This name is chosen even if the empty
			// selection below then aborts.
			int number = this.console.program().groups().size() + 1;
			while (this.console.program().groups().stream().map(ShowGroup::name).anyMatch(("Group " + number)::equalsIgnoreCase)) {
				number++;
			}
			name = "Group " + number;
		}
		// With nothing selected, no group is made and the typed name stays in the box.
		if (SELECTION.isEmpty()) {
			return;
		}
		final String finalName = name;
		// Snapshots the selection, so the group receives the ids picked at this moment.
		final Set<UUID> members = new LinkedHashSet<>(SELECTION);
		this.console.edit(program -> {
			final List<ShowGroup> groups = new ArrayList<>(program.groups());
			// A case-insensitive match replaces the old group of that name. Replacing never counts
			// against the ShowProgram.MAX_GROUPS limit, because the old entry is removed before the check.
			groups.removeIf(group -> group.name().equalsIgnoreCase(finalName));
			// The check runs after the same-name removal, so a list already at the limit still
			// accepts a replacement but rejects a new name.
			if (groups.size() >= ShowProgram.MAX_GROUPS) {
				throw new IllegalArgumentException(ShowConsoleScreen.tr("gui.teldezo.console.groups_full"));
			}
			groups.add(new ShowGroup(finalName, members));
			return program.withGroups(groups);
		});
		// The new group becomes the active one, and the name box is emptied for the next entry.
		selectedGroup = finalName;
		this.nameBox.setValue("");
		this.console.sendNow();
	}

	private void changeGroup(final boolean add) {
		// Needs both an active group and a non-empty selection.
		if (selectedGroup.isEmpty() || SELECTION.isEmpty()) {
			return;
		}
		final String target = selectedGroup;
		final Set<UUID> selection = new LinkedHashSet<>(SELECTION);
		// Rebuilds the list in its original order and swaps only case-insensitive name matches,
		// keeping their stored casing. Example: members {A,B} and selection {B,C} give {A,B,C}
		// when adding and {A} when removing. A group emptied by removal stays in the list.
		this.console.edit(program -> {
			final List<ShowGroup> groups = new ArrayList<>();
			for (final ShowGroup group : program.groups()) {
				if (group.name().equalsIgnoreCase(target)) {
					final Set<UUID> members = new LinkedHashSet<>(group.fixtures());
					if (add) {
						members.addAll(selection);
					} else {
						members.removeAll(selection);
					}
					groups.add(new ShowGroup(group.name(), members));
				} else {
					groups.add(group);
				}
			}
			return program.withGroups(groups);
		});
		this.console.sendNow();
	}

	private void deleteGroup() {
		// Any group matching the name case-insensitively is removed. The fixture selection is
		// kept, while the active group is cleared.
		if (selectedGroup.isEmpty()) {
			return;
		}
		final String target = selectedGroup;
		this.console.edit(program -> {
			final List<ShowGroup> groups = new ArrayList<>(program.groups());
			groups.removeIf(group -> group.name().equalsIgnoreCase(target));
			return program.withGroups(groups);
		});
		selectedGroup = "";
		this.console.sendNow();
	}

	// --- projection ------------------------------------------------------------

	private double axisA(final BlockPos pos) {
		// Top and Front both run X across the screen; Side runs Z across.
		return switch (view) {
			case TOP -> pos.getX();
			case FRONT -> pos.getX();
			case SIDE -> pos.getZ();
		};
	}

	private double axisB(final BlockPos pos) {
		// Top view: +Z goes south/down. Front/Side: +Y is up, so screen Y is inverted.
		return switch (view) {
			case TOP -> pos.getZ();
			case FRONT -> -(double) pos.getY();
			case SIDE -> -(double) pos.getY();
		};
	}

	/**
	 * Called only with a non-empty list. With no fixtures, the minima would stay at
	 * Double.MAX_VALUE.
	 */
	private void computeProjection(final List<ShowSyncPayload.Fixture> fixtures) {
		double maxA = -Double.MAX_VALUE;
		double maxB = -Double.MAX_VALUE;
		this.minA = Double.MAX_VALUE;
		this.minB = Double.MAX_VALUE;
		for (final ShowSyncPayload.Fixture fixture : fixtures) {
			this.minA = Math.min(this.minA, axisA(fixture.pos()));
			this.minB = Math.min(this.minB, axisB(fixture.pos()));
			maxA = Math.max(maxA, axisA(fixture.pos()));
			maxB = Math.max(maxB, axisB(fixture.pos()));
		}
		// The +1 gives the last block a full cell. Example: X from 0 to 9 on a 200-pixel map gives
		// rangeA 10 and fitA (200 - 16) / 10 = 18.4. The smaller fit wins, and cell = floor(0.8 *
		// scale) within 3..14.
		final double rangeA = Math.max(1.0, maxA - this.minA + 1.0);
		final double rangeB = Math.max(1.0, maxB - this.minB + 1.0);
		// The 16 pixels are the 8-pixel margin on each side that screenX and screenY add back.
		final double fitA = (mapWidth() - 16) / rangeA;
		final double fitB = (mapHeight() - 16) / rangeB;
		this.scale = Mth.clamp(Math.min(fitA, fitB), 2.0, 28.0);
		this.cell = Mth.clamp((int) Math.floor(this.scale * 0.8), 3, 14);
		// Centre the content within the map on both axes.
		this.minA -= ((mapWidth() - 16) / this.scale - rangeA) / 2.0;
		this.minB -= ((mapHeight() - 16) / this.scale - rangeB) / 2.0;
	}

	private int screenX(final BlockPos pos) {
		// The +0.5 puts the marker at the block centre. Example: minA -4.2, scale 10 and X 0 give
		// mapX + 8 + round(4.7 * 10) = mapX + 55.
		return mapX() + 8 + (int) Math.round((axisA(pos) - this.minA + 0.5) * this.scale);
	}

	private int screenY(final BlockPos pos) {
		return mapY() + 8 + (int) Math.round((axisB(pos) - this.minB + 0.5) * this.scale);
	}

	// --- rendering ---------------------------------------------------------------

	@Override
	void renderBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		final Font font = font();
		final int mx = mapX();
		final int my = mapY();
		final int mw = mapWidth();
		final int mh = mapHeight();
		// Paints the map, grid, fixture markers, rubber band, selection count and group list, in
		// that order.
		graphics.fill(mx, my, mx + mw, my + mh, 0xFF090C10);
		ConsoleTheme.outline(graphics, mx, my, mw, mh, ConsoleTheme.LINE);

		final List<ShowSyncPayload.Fixture> fixtures = ShowClientCache.fixtures();
		if (fixtures.isEmpty()) {
			graphics.centeredText(font, Component.translatable("gui.teldezo.console.stage_empty"), mx + mw / 2, my + mh / 2 - 4, ConsoleTheme.MUTED);
		} else {
			computeProjection(fixtures);
			// Faint grid: every block when zoomed in, every 4 or 16 blocks further out.
			final int step = this.scale >= 8.0 ? 1 : (this.scale >= 3.0 ? 4 : 16);
			graphics.enableScissor(mx + 1, my + 1, mx + mw - 1, my + mh - 1);
			// Lines start at the multiple of step at or below minA and stop past the right edge.
			// They omit the +0.5 used for markers, so grid lines sit on block edges while markers
			// sit at block centres. The scissor clips any overshoot.
			for (double a = Math.floor(this.minA / step) * step; mx + 8 + (int) Math.round((a - this.minA) * this.scale) <= mx + mw; a += step) {
				final int sx = mx + 8 + (int) Math.round((a - this.minA) * this.scale);
				graphics.fill(sx, my + 1, sx + 1, my + mh - 1, 0xFF121820);
			}
			for (double b = Math.floor(this.minB / step) * step; my + 8 + (int) Math.round((b - this.minB) * this.scale) <= my + mh; b += step) {
				final int sy = my + 8 + (int) Math.round((b - this.minB) * this.scale);
				graphics.fill(mx + 1, sy, mx + mw - 1, sy + 1, 0xFF121820);
			}

			// The level can be null. Markers then keep the dark default colour, as they also do
			// when there is no fixture block entity or its network is disabled.
			final ClientLevel level = Minecraft.getInstance().level;
			for (final ShowSyncPayload.Fixture fixture : fixtures) {
				final int sx = screenX(fixture.pos());
				final int sy = screenY(fixture.pos());
				int color = 0xFF1A2129;
				final FixtureBlockEntity entity = level != null && level.getBlockEntity(fixture.pos()) instanceof FixtureBlockEntity found ? found : null;
				if (entity != null && entity.isNetworkEnabled()) {
					color = ConsoleTheme.opaque(entity.averagePackedColor());
				}
				// A marker spans sx - half to sx + half inclusive, so a cell of 6 gives a 7-pixel
				// square.
				final int half = this.cell / 2;
				final boolean selected = SELECTION.contains(fixture.id());
				// Negative kinds get a plain coloured square with no casing or arrow, and are
				// outlined only when selected.
				if (fixture.kind() >= 0) {
					// Black casing around the colour, an outline, and a direction arrow.
					graphics.fill(sx - half, sy - half, sx + half + 1, sy + half + 1, 0xFF000000);
					graphics.fill(sx - half + 1, sy - half + 1, sx + half, sy + half, color);
					ConsoleTheme.outline(graphics, sx - half - 1, sy - half - 1, this.cell + 3, this.cell + 3, selected ? ConsoleTheme.ACCENT : 0xFFB0BCC6);
					if (entity != null) {
						drawBeamArrow(graphics, entity, sx, sy, color, partialTick);
					}
				} else {
					graphics.fill(sx - half, sy - half, sx + half + 1, sy + half + 1, color);
					if (selected) {
						ConsoleTheme.outline(graphics, sx - half - 1, sy - half - 1, this.cell + 3, this.cell + 3, ConsoleTheme.ACCENT);
					}
				}
			}
			// Rubber band.
			if (this.boxSelecting) {
				// Min/max normalises a drag in any direction before the box is drawn.
				final int x0 = (int) Math.min(this.boxStartX, this.boxEndX);
				final int y0 = (int) Math.min(this.boxStartY, this.boxEndY);
				final int x1 = (int) Math.max(this.boxStartX, this.boxEndX);
				final int y1 = (int) Math.max(this.boxStartY, this.boxEndY);
				graphics.fill(x0, y0, x1, y1, 0x304CC9F0);
				ConsoleTheme.outline(graphics, x0, y0, x1 - x0, y1 - y0, ConsoleTheme.ACCENT);
			}
			graphics.disableScissor();
		}
		// Shows the selected count against the total number of cached fixtures.
		final String info = Component.translatable("gui.teldezo.console.selection", SELECTION.size(), fixtures.size()).getString();
		graphics.text(font, info, mx + mw - 4 - font.width(info), my + 4, ConsoleTheme.MUTED, false);

		// Group panel.
		final int px = this.x + this.width - GROUP_PANEL_WIDTH;
		final int listTop = this.y + 40;
		// Rows that would cross listBottom are neither drawn nor clickable.
		final int listBottom = this.y + this.height - 38;
		ConsoleTheme.panel(graphics, px, listTop, GROUP_PANEL_WIDTH, listBottom - listTop);
		final List<ShowGroup> groups = this.console.program().groups();
		if (groups.isEmpty()) {
			graphics.textWithWordWrap(font, Component.translatable("gui.teldezo.console.groups_help"), px + 4, listTop + 4, GROUP_PANEL_WIDTH - 8, ConsoleTheme.FAINT);
		}
		for (int i = 0; i < groups.size(); i++) {
			final ShowGroup group = groups.get(i);
			final int ry = listTop + 2 + i * GROUP_ROW;
			if (ry + GROUP_ROW > listBottom) {
				break;
			}
			final boolean active = group.name().equalsIgnoreCase(selectedGroup);
			final boolean hovered = inside(mouseX, mouseY, px + 1, ry, GROUP_PANEL_WIDTH - 2, GROUP_ROW - 1);
			graphics.fill(px + 1, ry, px + GROUP_PANEL_WIDTH - 1, ry + GROUP_ROW - 1, active ? ConsoleTheme.ACCENT_DIM : hovered ? ConsoleTheme.PANEL_HOVER : ConsoleTheme.PANEL);
			final String name = group.name();
			final String count = Integer.toString(group.fixtures().size());
			// The name is cut to fit the width left after the member count and 12 pixels of
			// padding.
			final int nameWidth = (GROUP_PANEL_WIDTH - 12) - font.width(count);
			graphics.text(font, font.width(name) > nameWidth ? font.plainSubstrByWidth(name, nameWidth) : name, px + 4, ry + 3, ConsoleTheme.TEXT, false);
			graphics.text(font, count, px + GROUP_PANEL_WIDTH - 4 - font.width(count), ry + 3, ConsoleTheme.MUTED, false);
		}
	}

	/** A short line from the fixture toward the live beam direction, in map projection. */
	private void drawBeamArrow(final GuiGraphicsExtractor graphics, final FixtureBlockEntity entity, final int sx, final int sy, final int color, final float partialTick) {
		final Vector3f direction = SpotlightRenderer.beamDirection(entity, partialTick);
		// Uses the same axis mapping as the markers, with Y negated in Front and Side so that up
		// stays up.
		final double da = switch (view) {
			case TOP -> direction.x;
			case FRONT -> direction.x;
			case SIDE -> direction.z;
		};
		final double db = switch (view) {
			case TOP -> direction.z;
			case FRONT -> -direction.y;
			case SIDE -> -direction.y;
		};
		// Dots are plotted one pixel each from t = 2 up to length - 1. Example: cell 6 gives
		// length 15, so t runs 2..14. Offsets scale with the vector's magnitude.
		final double length = Math.max(10, this.cell * 2.5);
		for (int t = 2; t < (int) length; t++) {
			final int px = sx + (int) Math.round(da * t);
			final int py = sy + (int) Math.round(db * t);
			graphics.fill(px, py, px + 1, py + 1, color);
		}
	}

	@Override
	boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
		// Group panel rows.
		final int px = this.x + this.width - GROUP_PANEL_WIDTH;
		final int listTop = this.y + 40;
		final int listBottom = this.y + this.height - 38;
		// Group rows are tested first and react to any mouse button. A hit makes the row the
		// active group and replaces the selection with its members.
		final List<ShowGroup> groups = this.console.program().groups();
		for (int i = 0; i < groups.size(); i++) {
			final int ry = listTop + 2 + i * GROUP_ROW;
			if (ry + GROUP_ROW > listBottom) {
				break;
			}
			if (inside(mouseX, mouseY, px + 1, ry, GROUP_PANEL_WIDTH - 2, GROUP_ROW - 1)) {
				final ShowGroup group = groups.get(i);
				selectedGroup = group.name();
				SELECTION.clear();
				SELECTION.addAll(group.fixtures());
				return true;
			}
		}
		// Only the left button picks on the map, and any left click inside the map is consumed.
		if (inside(mouseX, mouseY, mapX(), mapY(), mapWidth(), mapHeight()) && button == 0) {
			final ShowSyncPayload.Fixture hit = fixtureAt(mouseX, mouseY);
			if (hit != null) {
				// Shift or Ctrl toggles the hit fixture. Otherwise the click selects only that
				// fixture.
				final boolean additive = Minecraft.getInstance().hasShiftDown() || Minecraft.getInstance().hasControlDown();
				if (additive) {
					if (!SELECTION.remove(hit.id())) {
						SELECTION.add(hit.id());
					}
				} else {
					SELECTION.clear();
					SELECTION.add(hit.id());
				}
			} else {
				// Empty space starts a rubber band. The current selection stays until release.
				this.boxSelecting = true;
				this.boxStartX = this.boxEndX = mouseX;
				this.boxStartY = this.boxEndY = mouseY;
			}
			return true;
		}
		return false;
	}

	@Override
	boolean mouseDragged(final double mouseX, final double mouseY, final int button) {
		if (!this.boxSelecting) {
			return false;
		}
		// Keeps the band's far corner inside the map bounds.
		this.boxEndX = Mth.clamp(mouseX, mapX(), mapX() + mapWidth());
		this.boxEndY = Mth.clamp(mouseY, mapY(), mapY() + mapHeight());
		return true;
	}

	@Override
	boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
		if (!this.boxSelecting) {
			return false;
		}
		this.boxSelecting = false;
		final double x0 = Math.min(this.boxStartX, this.boxEndX);
		final double y0 = Math.min(this.boxStartY, this.boxEndY);
		final double x1 = Math.max(this.boxStartX, this.boxEndX);
		final double y1 = Math.max(this.boxStartY, this.boxEndY);
		final boolean additive = Minecraft.getInstance().hasShiftDown() || Minecraft.getInstance().hasControlDown();
		// The selection is cleared first, so a band under 2 pixels on both axes deselects
		// everything, or changes nothing when Shift or Ctrl is held.
		if (!additive) {
			SELECTION.clear();
		}
		if (x1 - x0 < 2 && y1 - y0 < 2) {
			return true;
		}
		for (final ShowSyncPayload.Fixture fixture : ShowClientCache.fixtures()) {
			final int sx = screenX(fixture.pos());
			final int sy = screenY(fixture.pos());
			// Only the marker centre has to fall inside the band. A band with a modifier held adds
			// to the selection and never removes from it.
			if (sx >= x0 && sx <= x1 && sy >= y0 && sy <= y1) {
				SELECTION.add(fixture.id());
			}
		}
		return true;
	}

	private ShowSyncPayload.Fixture fixtureAt(final double mouseX, final double mouseY) {
		ShowSyncPayload.Fixture best = null;
		// Uses Chebyshev distance within a radius of max(4, cell). Because the test is <=, a tie
		// goes to the later fixture in the list. Returns null when no marker is close enough.
		double bestDistance = Math.max(4, this.cell);
		for (final ShowSyncPayload.Fixture fixture : ShowClientCache.fixtures()) {
			final double distance = Math.max(Math.abs(mouseX - screenX(fixture.pos())), Math.abs(mouseY - screenY(fixture.pos())));
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = fixture;
			}
		}
		return best;
	}
}
