package unnamed;

public final class ProductCodeConfig extends ResponseParser {

    /**
     * When enabled, the packet text gets an "@" prefix. It is sent raw and silent, expects one
     * reply and is not retried.
     */
    public final void setProductCode(boolean enabled) {
        busy = true;
        clearWaiting();
        count = 1;
        prefix = "8220";
        if (enabled)
            command = "@1A2001";
        else
            command = "1A2001";
        sent = true;
        expectedCount = 1;
        rawMode = true;
        silent = true;
        retry = false;
        sent = true;
    }

}
