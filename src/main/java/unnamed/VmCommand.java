package unnamed;

/**
 * Registers the "vm" object.
 *
 */
public final class VmCommand extends PropertyHolder {
    
    /**
     * Registers this object as the "vm" handler and with PPLoadCommand, then attaches the system
     * parameter provider.
     */
    public VmCommand() {
	
	super();
	
        HandlerRegistry.register ("vm", 
	                       this);

        PPLoadCommand.register("vm");

	parameterProvider = new SystemParameterProvider();

    }


}
