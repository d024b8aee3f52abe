package com.brinono.cgate.sys;

/**
 * Stand-in for the licence certificate reader. No certificate format is known,
 * so no certificate is ever read and countLicenses grants nothing.
 */
public class CGateLicenseCertificate
{
    /**
     * @return the number of network licences the installed certificates grant: always 0.
     */
    public static int countLicenses(CGatePublicKey publicKey, boolean confOutput)
    {
        return 0;
    }
}
