package com.brinono.cgate.cbus.app;

import unnamed.PseudoNetwork;
import unnamed.ApplicationHandler2;
import unnamed.Group2;

/**
 * A Group2 that is also a PseudoNetwork and keeps the given index.
 */
public class CBusPhantomGroup extends Group2 implements PseudoNetwork
{
    public CBusPhantomGroup(int number, ApplicationHandler2 application, int index)
    {
        super(number, application);
        this.index = index;
    }
}
