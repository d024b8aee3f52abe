package unnamed;

/**
 * Registers the "vm" object.
 *
 */
public final class VmCommand extends PropertyHolder {
    
    /**
     * Registers this object as the "vm" handler and names it "vm", then attaches the system
     * parameter provider.
     */
    public VmCommand() {
	
	super();
	
        HandlerRegistry.register ("vm", 
	                       this);

        settings.setName("vm");

	parameters = new SystemParameterProvider();

    }


}
