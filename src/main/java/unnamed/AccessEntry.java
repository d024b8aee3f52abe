/*
 * Holds one access-control record as plain public fields and renders it for display. toString
 * picks the entry kind from the first non-null of userName, remoteAddress and interfaceAddress, in
 * that order.
 */
package unnamed;

import java.net.InetAddress;

/// An entry in the access control list
public final class AccessEntry {
    public String userName;
    public String password;
    public InetAddress interfaceAddress;
    public InetAddress remoteAddress;
    public int flags;

    /// String value of the remote address or interface address if relevant
    // used for reporting/printing purposes only
    public String address;

    public AccessEntry(
            String argUserName,
            String argPassword,
            InetAddress argInterfaceAddress,
            InetAddress argRemoteAddress,
            int argFlags,
            String argAddress
    ) {
        userName = argUserName;
        password = argPassword;
        interfaceAddress = argInterfaceAddress;
        remoteAddress = argRemoteAddress;
        flags = argFlags;
        address = argAddress;
    }

    /// return a string suitable for printing the
    /// info in this object
    @Override
    public final String toString() {
        // The flag name is computed once up front because every non-fallback branch below appends
        // it.
        String levelsDesc = AccessLevel.levelName(flags);

        // Order matters: an entry with both a user name and an address prints only as a user
        // entry. The address branches print the address string, not the InetAddress fields, so a
        // null address string prints as "null".
        if (userName != null)
            return "user " + userName
                    + " " + password + " " + levelsDesc;
        else if (remoteAddress != null)
            return "remote " + address + " " + levelsDesc;
        else if (interfaceAddress != null)
            return "interface " + address + " " + levelsDesc;
        else
            return "#unknown access entry";
    }
}
