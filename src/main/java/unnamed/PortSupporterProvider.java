package unnamed;

import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

/**
 * A port plugin: it holds one port supporter.
 */
public interface PortSupporterProvider
{
	/**
	 * Get the plugin's port supporter instance
	 */
	PortSupporterJavaxComm getPortSupporter();
}
