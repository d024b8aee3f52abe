package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;

/**
 * Lets a learn operation update the tag database.
 */
public interface TagDBDynamics
{
    /**
     * Rewrites the groups of the given lighting application after a learn.
     * @param application The lighting application that was learnt
     * @param sourceUnit The unit that ran the learn
     * @return true if success
     */
    public boolean learnTags(CBusLightingApplication application, int sourceUnit);
}
