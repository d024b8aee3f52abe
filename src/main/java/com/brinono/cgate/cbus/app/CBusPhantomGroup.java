package com.brinono.cgate.cbus.app;

import unnamed.PseudoNetwork;
import unnamed.ApplicationHandler2;
import unnamed.Group2;

/**
 * A Group2 that is also a PseudoNetwork, starting at the given level.
 */
public class CBusPhantomGroup extends Group2 implements PseudoNetwork
{
    public CBusPhantomGroup(int number, ApplicationHandler2 application, int level)
    {
        super(number, application);
        setLevel(level);
    }
}
