package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkException;

/**
 * All classes that are available as a network connection
 * should implement this interface.
 */
public interface NetworkConnection {

	/**
	 * Start the connection.
	 * An error is thrown if cant connect.
	 */
	
	public void connect() throws CBusNetworkException;

	/**
	 * Disconnect from the port.
	 */
	
	public void disconnect();
	
	/**
	 * Reset the connection status.
	 */
	
	public void reset();
		
	/**
	 * Is the port connected. 
	 * @return true if connected.
	 */
	
	public boolean isConnected();
	}
