package com.brinono.cgate.cbus.app;

import unnamed.CommandContext2;

/**
 * An application that takes part in a network learn.
 */
public interface LearnMode
{
    /**
     * Handles a learn passed on by network management.
     * @param command The learn code (1 relay, 2 dimmer, 128 cancel, 129..131 end)
     * @param group The group being learnt
     * @param sourceUnit The unit that sent the learn
     * @return false for an unknown learn code
     */
    public boolean learn(int command, int group, int sourceUnit, CommandContext2 context);
}
