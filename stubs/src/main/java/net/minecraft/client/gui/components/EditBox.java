// Plain stand-in for Minecraft: a one-line text field (focus, typing, cursor keys, max length, filter, responder, hint).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCursorPosition(int position) {
        cursor = Math.max(0, Math.min(value.length(), position));
    }

    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        // Control characters and DEL are dropped, but the section sign is let through, unlike the
        // game's chat-character filter, which also drops it.
        text.codePoints().filter(c -> c >= 32 && c != 127).forEach(clean::appendCodePoint);
        String next = value.substring(0, cursor) + clean + value.substring(cursor);
        if (next.length() > maxLength) {
            int room = Math.max(0, maxLength - value.length());
            if (room == 0) return;
            clean.setLength(Math.min(clean.length(), room));
            next = value.substring(0, cursor) + clean + value.substring(cursor);
        }
        if (!filter.test(next)) return;
        value = next;
        cursor += clean.length();
        changed();
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        // Only these six keys are handled, and there is no selection. The game's field also
        // supports Shift-selection, word jumps with Ctrl, and clipboard shortcuts such as Ctrl+A,
        // C, V and X.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editable) delete(cursor - 1, cursor);
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (editable) delete(cursor, cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                setCursorPosition(cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                setCursorPosition(cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                setCursorPosition(0);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                setCursorPosition(value.length());
                return true;
            }
            default -> {
                // Printable keys arrive as charTyped; the key press itself is not consumed.
                return false;
            }
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int inner = (int) event.x() - getX() - (bordered ? 4 : 0);
        // The click position is turned into a character index using a fixed width per character
        // and no horizontal scroll. The game's field measures the shown text with the font and
        // allows for how far the text has scrolled.
        setCursorPosition(Math.round(inner / (float) Font.CHAR_WIDTH));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || event.button() != 0) return false;
        boolean inside = event.x() >= getX() && event.x() < getX() + width && event.y() >= getY() && event.y() < getY() + height;
        if (!inside) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        if (bordered) {
            graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        graphics.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, textX, textY, 0xFF707070, false);
        } else {
            graphics.text(font, value, textX, textY, editable ? textColor : 0xFF707070, false);
        }
        // The cursor is drawn steadily whenever the box is focused and editable, while the game's
        // cursor blinks.
        if (isFocused() && editable) {
            int cursorX = textX + font.width(value.substring(0, cursor));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
        graphics.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }

    @Override
    public String toString() {
        return "EditBox[" + getX() + "," + getY() + " " + width + "x" + height + " '" + value + "'"
                + (visible ? "" : " hidden") + (editable ? "" : " readonly") + (isFocused() ? " focused" : "") + "]";
    }
}
