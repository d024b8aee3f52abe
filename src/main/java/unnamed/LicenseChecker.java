/*
 * Runs as a background loop that, every 15 minutes, compares the total item count across projects
 * with the licensed count and stops the process if it is exceeded. The licensed count sums a base
 * from the command interface server, the hardware key's count and the certificate count checked
 * with the public key. clampLicense caps each sum at 10794. A total equal to 10794 skips the
 * comparison; otherwise going over logs a serious event and calls shutdownIfExceeded.
 */
package unnamed;

import com.brinono.cgate.sys.CGateLicenseCertificate;
import com.brinono.cgate.sys.CGatePublicKey;

// Periodically checks the networks in use against the license

public final class LicenseChecker
    extends CBusObject2
    implements Runnable
{
    // settings
    public static int checkCount; 
    
    // members
    public HardwareKey licenseInfo = new HardwareKey();
    public CGateLicenseCertificate certificate;
    public CGatePublicKey publicKey;
    public CBusNetworkManager listener;
    
    public LicenseChecker()
    {
        new CGateLicenseCertificate();
        this.publicKey = new CGatePublicKey();
    }
    
    // get active license info
    private int getMaxLicensed()
    {
        // Same combination as getLicensedCount, but with both loaders called with true and no
        // command-interface base.
        int unlicensed = this.licenseInfo.loadLicenseCount(true);
        int demo = CGateLicenseCertificate.countLicenses(this.publicKey, true);
        return clampLicense(unlicensed, demo);
    }
    
    private int getLicensedCount()
    {
        int keyCount = 0;
        // Any active command interface sets the base straight to the cap before the other counts
        // are added.
        if(CommandInterfaceServer.getActiveCount() > 0)
            keyCount = 10794;
        
        // combine with licensing info
        int unlicensed = this.licenseInfo.loadLicenseCount(false);
        int demo = CGateLicenseCertificate.countLicenses(this.publicKey, false);
        keyCount = clampLicense(keyCount, clampLicense(unlicensed, demo));
        
        // return
        return keyCount;
    }
    
    private static int clampLicense(int base, int addition)
    {
        // Only the top is capped: 8 + 4 gives 12, while 10000 + 1000 gives 10794.
        int count = base + addition;
        if(count > 10794)
            count = 10794;
        return count;
    }	
    
    private void removeListener(CBusNetworkManager network)
    {
        // not implemented
    }
           
    public final void run() {
    	try {
	        int networkCount = 0;
	        int licensed = 0;
	        
	        // loop
	        while(true)
	        {
	        	// wait for 15 minutes
	            try
	            {
	                // An interrupt only cuts the current wait short; the loop carries on.
	                Thread.sleep(15 * 60 * 1000);
	            }
	            catch(InterruptedException ie) { }
	            
	    
	            // validate license, check load and notify on errors
	            Log.logEvent(5, 775, this.settings, "Checking license");
	            
	            networkCount = ProjectManager.getTotalItemCount();
	            // A count of 0 or 1 is never checked against the license.
	            if(networkCount > 1)
	            {
	                licensed = getLicensedCount();
	                
	                // 10794 is the upper limit of the license count
	                if(licensed != 10794)
	                {
	                    // passed the limit - check and shutdown if necessary
	                    if(networkCount > licensed)
	                    {
	                        // log a serious event and die
	                        Log.logEvent(1, 941, this.settings, "Network license exceeded: (" + 
	                            Integer.toString(networkCount) + " in use, " +
	                            Integer.toString(licensed) + " licensed.)");
	                        
	                        // shutdown                    	
	                        shutdownIfExceeded();
	                    }
	                }
	            }
	            
	        }    		
    	} 
    	catch (Throwable t)
    	{
    		throw t;
    	}
    }
        
    private String getLicenseKey()
    {
        return this.licenseInfo.statusMessage;
    }
    
    private void shutdownIfExceeded()
    {
        // shutdown
        if (!BuildInfo.isPreRelease())
        {
            Log.logEvent(1, 942, this.settings, "C-Gate shutdown - license exceeded");
            // Skipped on pre-release builds, where the exceeded event is still logged but the
            // process keeps running.
            System.exit(1);
        }
    }    
}
