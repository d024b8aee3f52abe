/*
 * Probes a port for a network interface. It needs a port type and an address. It creates and
 * starts a temporary project named 'portprobe', creates a network of that type at that address
 * inside it, and asks the network to probe its interface. Success sends 230 with the returned
 * serial; a port in use sends 431, a failed probe 432, and other failures 408. Each exit once the
 * project has started stops and removes the temporary project, ignoring errors from that cleanup.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkPortInUseException;
import com.brinono.cgate.cbus.core.CBusNetworkProbeFailedException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class PortProbeCommand extends CommandBase
{
	public PortProbeCommand()
	{
		super();
		accessControl = new AccessLevel(4);
		description = "Probe a port for a C-Bus network connection";
		helpLines = new String[] {
			"syntax: PORT PROBE <type> <address>",
			"Probe a port to detect a C-Bus PC interface or CNI interface",
			" <type> the type of port to be probed",
			" <address> is the address of the port to be probed."
		};
	}

	@Override
	public final boolean execute(CommandContext ctxt, StringTokenizer t, CommandSession sess)
	{
		String type = null;
		String address = null;
		
		Project temporary = null;
		CBusNetwork network = null;
		// Both tokens are required. A missing type or address gets a bad request before any
		// project is made.
		if (t != null && t.hasMoreTokens())
		{
			type = t.nextToken();
			if (t != null && t.hasMoreTokens())
			{
				address = t.nextToken();
			}
			else
			{
				reportBadRequest(sess);
				return false;
			}
		}
		else
		{
			reportBadRequest(sess);
			return false;
		}
		
			// create a temporary project for this task
		try
		{
			temporary = ProjectManager.createTemporaryProject ("portprobe");
			temporary.start();
		}
		catch (ProjectException ex)
		{
			sess.sendResponse(408, "can not create temporary project");
			return(false);
		}
		
		// Guards against a null return from the project manager, which would otherwise fail when
		// its network manager is read.
		if (temporary == null)
		{
			sess.sendResponse(408, "can not create temporary project");
			return(false);
		}

		// get the network controller
		CBusNetworkManager nctrl = temporary.networkManager;
		if (nctrl == null)
		{
			try
			{
				ProjectManager.stopProject(temporary.name);
				ProjectManager.removeProject(temporary.name);
			}
			catch (ProjectException ex)
			{
			}
			sess.sendResponse(408, "no network controller for this project");
			return(false);
		}

		// create the network
		try
		{
			network = nctrl.createNetwork(null, type, address, null);
		}
		catch (CBusNetworksException ex)
		{
			try
			{
				ProjectManager.stopProject(temporary.name);
				ProjectManager.removeProject(temporary.name);
			}
			catch (ProjectException ex2)
			{
			}
			sess.sendResponse(408, ex.getMessage());
			return(false);
		}

		try
		{
			String pciSerial = network.probeInterface();
			sess.sendResponse(230, "Probe succeeded: C-Bus network detected (PCIserial=" + pciSerial + ")");
		}
		catch (CBusNetworkPortInUseException ex)
		{
			try
			{
				ProjectManager.stopProject(temporary.name);
				ProjectManager.removeProject(temporary.name);
			}
			catch (ProjectException ex2)
			{
			}
			sess.sendResponse(431, "Probe failed: port in use: " + ex.getMessage());
			return false;
		}
		catch (CBusNetworkProbeFailedException ex)
		{
			try
			{
				ProjectManager.stopProject(temporary.name);
				ProjectManager.removeProject(temporary.name);
			}
			catch (ProjectException ex2)
			{
			}
			sess.sendResponse(432, "Probe failed: No C-Bus network detected: " + ex.getMessage());
			return false;
		}
		catch (CBusNetworkException ex)
		{
			try
			{
				ProjectManager.stopProject(temporary.name);
				ProjectManager.removeProject(temporary.name);
			}
			catch (ProjectException ex2)
			{
			}
			sess.sendResponse(408, ex.getMessage());
			return false;
		}
		
		// finish tidying up
		try
		{
			ProjectManager.stopProject(temporary.name);
			ProjectManager.removeProject(temporary.name);
		}
		catch (ProjectException ex)
		{
		}
		
		return false;
	}
}
