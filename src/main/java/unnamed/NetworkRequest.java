package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Base class for request/response command to the network.
 */
public class NetworkRequest extends AddressedPacket {

    /** Header of the first response. */
    public String header = "";
    /** Collected payload. */
    public String payload = "";
    /** Set once the whole payload has been received. */
    public boolean payloadComplete = false;

    /** Set default values for network requests. */
    @Override
    public final void configure(
            int node,
            int cmd,
            int len) {
        super.configure(node, cmd, len);
        // With 999 expected responses, completion in practice comes from payloadComplete, not from
        // the count.
        expectedCount = 999;
    }

    /** Reset context information. */
    @Override
    public final void clearWaiting() {
        super.clearWaiting();
        header = "";
        payload = "";
        payloadComplete = false;
        responseCount = 0;
        // Clears the seven stored response slots that offerResponse fills.
        for (int i=0; i<7; i++)
            responses[i]="";
    }

    /** Notify waiting threads. */
    private synchronized void notifyWaiters() {
        // wake up any waiting threads
        notifyAll();
    }

    /** Transmit the packet to whatever network it is set for. */
    @Override
    public final void transmit(
            int retLen) throws CBusCommandException
    {
        previousCommand = command;
        startTime = System.currentTimeMillis();
        // resolve the network, if needed
        if (network == null) {
            CBusObject2 co;
            // The network is looked up by name only once, on the first transmit. A missing or
            // non-network handler gives error 401.
            if ((co = HandlerRegistry.findHandler(networkName)) != null &&
                co instanceof CBusNetwork) {
                network = (CBusNetwork)co;
            } else {
                throw new CBusCommandException(0, "",
                        401, "");
            }
        }
        // set timeout from CGate value
        timeout = timeoutOverride > 0 ? timeoutOverride : network.responseDelayMs;
        network.dispatchCommand(this);
        // Raised only when the network is flagged as not responding and no response arrived during
        // dispatch.
        if (notResponding && !responded)
            throw new CBusCommandException(820,
                    "Network not responding", 401,
                    "Network not responding");
    }

    /**
     * Offers a response to the request.  If the response is accepted,
     * it is stored, and once the expected number of responses or the
     * whole payload has been received the request is marked complete
     * and waiting threads are notified.
     * @param m The response message.
     * @return true if the response was taken.
     */
    @Override
    public final boolean offerResponse(CBusCommandPacket m) {
        // Offers made before sending or after completion are refused, but waiters are still woken
        // so none sleeps on a finished request.
        if (!sent || complete) { // tidy up
            notifyWaiters();
            return false;
        }
        if (notResponding && !responded)
            return false;
        // reject null message
        if (m.hexPayload == null)
            return false;
        String mp = m.hexPayload;
        // reject entirely blank messages
        if (mp.trim().length() == 0) {
            return false;
        } else if (mp.startsWith("\\") ||   // reject PCI response
                   mp.startsWith("~") ||
                   mp.startsWith("05")) {
            return false;
        }
        // Reference comparison: only responses from the very network object this request was sent
        // on are taken.
        if (m.network != network) {
            return false;
        }
        // see if this type of packet is handled
        if (!acceptsResponse(m)) {
            return false;
        }
        // Only the first seven responses are stored. Later ones are still counted and can still
        // complete the request.
        if (responseCount < 7) {
            responses[responseCount] = mp;
            responsePackets[responseCount] = m;
        }
        responseCount++;
        // see if done
        if (responseCount >= expectedCount || payloadComplete) {
            complete = true;
            completionTime = System.currentTimeMillis();
            notifyWaiters();
        }
        return true;
    }
    /**
     * Accept a response string.  A Six Code packet on the expected subnet
     * has its data after the header appended to the payload; otherwise
     * the whole string is offered as payload data.
     * @return true if the data was taken.
     */
    @Override
    public final boolean setCommandId(String mp) {

        // Needs the 8-character header plus at least 4 more characters. Characters 2 to 3 hold the
        // subnet compared below.
        if (mp.length() >= 12 && isSixCode(mp)) {
            // save header for debug, etc
            if (header == "")
                header = mp.substring(0, 8);
            if ((ignoreSubnet || mp.substring(2,4).equals(subnet)) &&
                appendPayload(mp.substring(8, mp.length()))) {
                // a good packet indicates network is alive
                waiting = true;
                return true;
            }
        }
        // Reached when the Six Code path did not take the data, including a subnet mismatch. The
        // whole string is then tried as payload.
        if (mp.length() >= 4)
            return appendPayload(mp);
        return false;
    }
    /**
     * Append data to the total payload, taking care to
     * protect against exceeding the expected length.
     */
    private boolean appendPayload(String mp) {
        int len = parseLength(mp);
        String data;
        // The length byte counts the bytes after itself, and a trailing checksum byte is allowed.
        // For "04AABBCCDD", length 10 = 4*2+2 and data = "BBCCDD". A bad length byte (-1) never
        // matches.
        if (mp.length() == len*2+2 || mp.length() == len*2+4) {
            data = mp.substring(4, (len+1)*2);
            // Data that would take the payload past count bytes is refused whole.
            // Completion needs exactly count*2 hex characters.
            if (data.length() > count*2 ||
                payload.length()+data.length() > count*2)
                return false;
            payload = payload + data;
            if (payload.length() == count*2)
                payloadComplete = true;
            return true;
        }
        return false;
    }
    /**
     * Get the length of the whole response in bytes.
     * @param s A hex string from the Response ID.
     * @return Length in bytes less the length field.
     */
    private static int parseLength(
            String s)
    {
        if (s != null && s.length() >= 2) {
            try {
                int v = parseHexByte(s.substring(0, 2));
                // The top bit is masked off, so lengths range from 0 to 127.
                return (v) & 0x7f;
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    /**
     * Get connection parameters from a response to a parameter request.
     * @return An array of integer values, or null if the payload can not be read.
     */
    @Override
    public int[] getValues(int responseId, int expectedCount) {
        int[] values = new int[expectedCount];
        try {
            // Entries below responseId stay 0. Entry i is read from payload byte responseId+i; for
            // example, responseId 1 and i 2 read characters 6 to 7.
            for (int i=responseId; i<expectedCount; i++) {
                values[i] =
                        parseHexByte(payload.substring(2*(responseId+i),
                                                       2*(responseId+i+1)));
            }
            return values;
        } catch (Exception e) {
        }
        // Any short payload or bad hex gives null rather than partial values.
        return null;
    }

};
