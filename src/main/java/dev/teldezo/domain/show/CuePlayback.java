/*
 * Tracks which cue of a ShowProgram is playing, which cue it is fading from and when the fade
 * began, with LIVE standing for the program's live cue. go and back step through the cue list and
 * wrap only when the program loops. tick must be called as time advances: it fires auto-follow
 * cues and repairs indexes after the cue list shrinks.
 */
package dev.teldezo.domain.show;

public final class CuePlayback {
    public static final int LIVE = -1;

    private int current = LIVE;
    private int previous = LIVE;
    private long startTick;
    private int fadeTicks;

    public CuePlayback() {}

    public CuePlayback(int current, int previous, long startTick, int fadeTicks) {
        this.current = current;
        this.previous = previous;
        this.startTick = startTick;
        this.fadeTicks = Math.max(0, fadeTicks);
    }

    public int current() { return current; }

    public int previous() { return previous; }

    public long startTick() { return startTick; }

    public int fadeTicks() { return fadeTicks; }

    public boolean running() { return current != LIVE; }

    public boolean go(ShowProgram program, long now) {
        if (program.cues().isEmpty()) return false;
        // From LIVE (-1) this starts at cue 0.
        int next = current + 1;
        if (next >= program.cues().size()) {
            if (!program.loop()) return false;
            next = 0;
        }
        jump(program, next, now);
        return true;
    }

    public boolean back(ShowProgram program, long now) {
        if (program.cues().isEmpty() || current == LIVE) return false;
        int target = current - 1;
        // Stepping back from cue 0 wraps to the last cue when the program loops; otherwise it
        // re-jumps to cue 0 and restarts that cue's fade.
        if (target < 0) target = program.loop() ? program.cues().size() - 1 : 0;
        jump(program, target, now);
        return true;
    }

    public void jump(ShowProgram program, int index, long now) {
        if (index != LIVE && (index < 0 || index >= program.cues().size())) {
            throw new IllegalArgumentException("No cue " + (index + 1));
        }
        previous = current;
        current = index;
        startTick = now;
        fadeTicks = cue(program, index).fadeTicks();
    }

    public void release(ShowProgram program, long now) {
        if (current == LIVE) return;
        int fade = cue(program, current).fadeTicks();
        jump(program, LIVE, now);
        // jump took the live cue's fade, so this overrides it and fades out over the outgoing
        // cue's own fade time.
        fadeTicks = fade;
    }

    public boolean tick(ShowProgram program, long now) {
        // If the list shrank below a stored index, current drops to the last cue, or to LIVE when
        // the list is empty because size minus 1 is then -1. The fade is cut.
        if (current >= program.cues().size() || previous >= program.cues().size()) {
            current = Math.min(current, program.cues().size() - 1);
            previous = LIVE;
            fadeTicks = 0;
        }
        if (current == LIVE) return false;
        ShowCue cue = program.cues().get(current);
        // Follow time counts from the cue's start and includes its fade, so fade 20 plus follow 40
        // advances 60 ticks after the cue started.
        if (cue.autoFollows() && now - startTick >= (long) fadeTicks + cue.followTicks()) {
            return go(program, now);
        }
        return false;
    }

    public double fadeProgress(long now) {
        if (fadeTicks <= 0) return 1.0;
        // Times before the start or past the end clamp to 0 and 1.
        return MovementSpec.clamp((double) (now - startTick) / fadeTicks, 0.0, 1.0);
    }

    public ShowCue currentCue(ShowProgram program) { return cue(program, current); }

    public ShowCue previousCue(ShowProgram program) { return cue(program, previous); }

    private static ShowCue cue(ShowProgram program, int index) {
        return index == LIVE || index >= program.cues().size() ? program.live() : program.cues().get(index);
    }
}
