/*
 * Sets up a single-reply request with a fixed prefix, whose command string depends on the flag,
 * with echo off and no send retries.
 */
package unnamed;

public final class ProductCodeConfig extends ResponseParser {

    public final void setProductCode(boolean enabled) {
        forceSend = true;
        clearWaiting();
        count = 1;
        prefix = "8220";
        if (enabled)
            command = "@1A2001";
        else
            command = "1A2001";
        sent = true;
        expectedCount = 1;
        closed = true;
        echoResponse = false;
        maxSendRetries = 0;
        sent = true;
    }

}
