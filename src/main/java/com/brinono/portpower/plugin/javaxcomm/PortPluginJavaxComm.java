package com.brinono.portpower.plugin.javaxcomm;

import unnamed.PortSupporterProvider;

/**
 * Provides the javax.comm based port supporter.
 *
 */
public class PortPluginJavaxComm implements PortSupporterProvider {
    /**
     * One supporter per plugin: getPortSupporter returns whatever this public field holds, so
     * every caller shares the same instance unless it is reassigned.
     */
    public PortSupporterJavaxComm supporter = new PortSupporterJavaxComm();

    /**
     * Get the plugin's port supporter instance
     * 
     * @return the instantiated object
     */
    public final PortSupporterJavaxComm getPortSupporter() {
        return supporter;
    }
}
