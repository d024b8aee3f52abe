/*
 * This stub declares only initialize, whereas javax.comm's CommDriver also has getCommPort.
 */
package javax.comm;

/**
 * Stands in for javax.comm's CommDriver (not served by any registry). Only what the port
 * plugin calls; jSerialComm needs no driver to be started, so no class implements it here.
 */
public interface CommDriver
{
    void initialize();
}
