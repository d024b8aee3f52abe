package unnamed;

public final class RampLevel {

    public int current;

    public int previous;

    public int target;

    public long startTime = 0;

    public long duration;

    public long step = 0;

    // This is how to ramp the light. Call this with the level you want to ramp
    // to, and the number of seconds that the ramp is supposed to take (if 0,
    // then just set the light immediately to targLevel).
    //
    public final void rampTo(int targLevel, int secondsToChange) {

        // Zero seconds sets the level at once and clears any ramp in progress.
        if (secondsToChange == 0)
        {
            current = target = targLevel;
            startTime = 0;
            duration = 0;
            return;
        }

        // Ramping up to a new level from current
        // Or.. down to it
        //
        update();

        if (targLevel == current)
        {
            startTime = 0;
            duration = 0;
            target = current;
            return;
        }

        previous = current;
        startTime = System.currentTimeMillis();

        int levelToGo = targLevel - previous;

        // Duration is scaled against the full 0 to 255 range. For example, 2 s from 0 to 128 gives
        // 2000*128/255 = 1003 ms and a step of 1003/128 = 7 ms per level.
        duration = (secondsToChange * 1000 * Math.abs(levelToGo))
                / 255;
        // When ramping down, levelToGo and step are negative, so the level count in update still
        // adds correctly.
        step = duration / levelToGo;

        target = targLevel;
    }

    public final void setLevel(int level) {

        // During a ramp only current changes, and the target is kept.
        if (isRamping())
        {
            current = level;
        }
        else
            current = target = level;

        current = level;
    }

    public final void setTarget(int level) {

        target = level;
    }

    public final int getLevel() {

        update();
        return current;
    }

    private void update() {

        if (current == target)
            return;

        long now = System.currentTimeMillis();

        // Not ramping up yet
        //
        if (startTime > now)
            return;

        // Done with the ramp. Make sure current and target are the same and
        // get out
        //
        if (now >= startTime + duration)
        {
            current = target;
            return;
        }

        long levelTimeSoFar = now - startTime;
        // For example, 500 ms into a 1003 ms ramp from 0 to 128 gives 63 levels past previous.
        int whichLevel = (int) (levelTimeSoFar * (target - previous) / duration);

        current = previous + whichLevel;
    }

    private boolean isRamping() {

        long now = System.currentTimeMillis();
        if (now >= startTime && now <= startTime + duration)
            return true;
        else
            return false;
    }

}
