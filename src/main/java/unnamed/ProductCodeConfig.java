package unnamed;

public final class ProductCodeConfig extends ResponseParser {

    /**
     * When enabled, the packet text gets an "@" prefix. It is sent raw and silent, expects one
     * reply and is not retried.
     */
    public final void setProductCode(boolean enabled) {
        busy = true;
        clearWaiting();
        replyMode = 1;
        android = "8220";
        if (enabled)
            packetText = "@1A2001";
        else
            packetText = "1A2001";
        replyExpected = true;
        packetCount = 1;
        rawMode = true;
        silent = true;
        retry = false;
        replyExpected = true;
    }

}
