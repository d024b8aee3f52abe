package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworksBadParameterException;
import com.brinono.cgate.cbus.core.CBusNetworksCantStartException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksNoClassException;
import com.brinono.cgate.cbus.core.CBusNetworksOperatingException;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.project.Project;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
*
* CBusNetworkManager manages the collection of CBusNetworks in a given Project.
*
*/
public final class CBusNetworkManager extends PropertyHolder {

	/* a list of the networks */
	public Vector networks=new Vector();

	/* a table of the networks - indexed by name */
	public Hashtable networksByName=new Hashtable();

	public Project project=null;

	/* the Networks parameter */
	public StringParameter networksParam = new StringParameter("Networks","List of available C-Bus networks",2,8,new ParameterMethod() {
		@Override
		public final void start() {
			// Recomputed each time the parameter starts, so the value lists the networks
			// registered at that moment.
			networksParam.value=getNetworkNames();
		}
	},"");


	public CBusNetworkManager(Project project) {

		super();

		parameters.addParameter(networksParam);

		this.project=project;

		settings.attach("cbus",project,false);
		HandlerRegistry.register("cbus", this);
	}


	/**
	 * Opens every registered network. A failure on one is logged and the loop goes on, so the
	 * others still open.
	 */
	public final void startNetworks() {
		Enumeration e;
		CBusNetwork n;

		e = networks.elements();
		while (e.hasMoreElements()) {
			n = (CBusNetwork) e.nextElement();
			try {
				n.openNetwork(null);
			} catch (CBusNetworkException ex) {
				Log.logEvent(1,922,settings,ex.getMessage());
			}
		}

	}


	/**
	 * The file sits in the config-path directory, which defaults to "config". Each record is three
	 * words: name, type and address, optionally followed by the options on the rest of the line. If
	 * the file ends partway through a record, that record is
	 * dropped without an error. An IOException, including a missing file, is logged and not
	 * thrown.
	 */
	private void loadNetworksFromFile() throws CBusNetworksException {
		String file;
		StreamTokenizer s;

		if (project==null) throw new CBusNetworksException("Can't find project");

		file=project.getNetworksFileName();

		try {
			File f=new File(ConfigProperties.getParameter("config-path","config"),file);
			FileReader in = new FileReader(f);
			s = new StreamTokenizer(in);
			s.resetSyntax();
			s.whitespaceChars(0,' ');
			s.wordChars('!','\u00FF');
			s.commentChar('#');
			s.eolIsSignificant(false);

			String name,type,addr,opts;

			while(true) {
				if (s.nextToken()==StreamTokenizer.TT_EOF) break;
				if (s.ttype!=StreamTokenizer.TT_WORD) throw new CBusNetworksBadParameterException("Bad token in networks file");
				name=s.sval;
				if (s.nextToken()==StreamTokenizer.TT_EOF) break;
				if (s.ttype!=StreamTokenizer.TT_WORD) throw new CBusNetworksBadParameterException("Bad token in networks file");
				type=s.sval;
				if (s.nextToken()==StreamTokenizer.TT_EOF) break;
				if (s.ttype!=StreamTokenizer.TT_WORD) throw new CBusNetworksBadParameterException("Bad token in networks file");
				addr=s.sval;
				// Options are the words on the rest of the line, joined by spaces as NET CREATE
				// joins them; without any the network gets null options.
				s.eolIsSignificant(true);
				opts=null;
				while (s.nextToken()==StreamTokenizer.TT_WORD) opts=(opts==null)?s.sval:opts+" "+s.sval;
				s.eolIsSignificant(false);
				createNetwork(name,type,addr,opts);
			}

		} catch (IOException e) {
			Log.logEvent(1,931,settings,file);
		}
	}




	/**
	* @return the CBusNetwork created; it is only registered with this manager when it has a name
	*/
	public final CBusNetwork createNetwork(String name,String type,String address,String options) throws CBusNetworksException {
		// Returns a network that is not registered when name is null.
		CBusNetwork n;
		Class nclass;

		nclass=classForType(type);

		try {
			Constructor cons;

			// The class must declare a constructor taking (Project, String, String, String,
			// String). Arguments go in the order project, type, address, name, options. This
			// differs from this method's own parameter order.
			cons=nclass.getDeclaredConstructor(new Class[]{Project.class,String.class,String.class,String.class,String.class});
			n = (CBusNetwork) cons.newInstance(new Object[]{this.project,type,address,name,options});

		}
		catch(Exception e) {
			// Any reflection or constructor failure is wrapped here, including an exception thrown
			// by the network's own constructor.
			throw new CBusNetworksCantStartException("Unable to start network class:"+nclass.getName()+" ("+e.toString()+")");
		}

		if (name!=null) {
			CBusNetwork old;
			// Put first and roll back on a clash. A duplicate name leaves the original network
			// mapped, and the new object is neither listed nor returned.
			old=(CBusNetwork)networksByName.put(name,n);
			if (old!=null) {
				// restore replaced values
				networksByName.put(name,old);
				throw new CBusNetworksException("Network name already in use");
			}

			networks.add(n);
			Log.logEvent(5,742,n.settings,"Network created type="+type+" address="+address);
		}
		return n;
	}

	public final CBusNetwork updateNetwork(CBusNetwork net, String name,String type,String address,String options) throws CBusNetworksException {
		if (net==null) throw new CBusNetworksException("Network object is null.");
		// Nothing changes unless one of the four fields differs. In that case the same object is
		// returned.
		if (net.name.equals(name)==false || net.interfaceType.equals(type)==false || net.interfaceAddress.equals(address)==false || (net.interfaceOptions==null?"":net.interfaceOptions).equals(options)==false) {
			Class nclass=null;

			nclass=classForType(type);

			// Callers must use the returned reference, because a change of class replaces the
			// network object.
			if (net.getClass().equals(nclass)==false) {

				// If type parameter is different to net's type then create a new network.
				// Close the network first.
				try { net.closeNetwork(null);} catch(CBusNetworkException ne) {}
				try {
					// Remove the old network.
					removeNetwork(net);
					// Create a new network.
					net=createNetwork(name,type,address,options);
				} catch(CBusNetworksException ce) {
					// If creation fails after removal, the old network is already gone from both
					// collections.
					throw new CBusNetworksException("Unable to replace network object.");
				}

			} else {
				// If type parameter is same the old network type then only change name,address,options
				// Close net first.
				try {
					net.closeNetwork(null);
				} catch (CBusNetworkException cne) {}
				// The network stays closed after the edit and nothing here reopens it.
				networksByName.remove(net.name);
				net.name=name;
				networksByName.put(name,net);
				net.interfaceType=type;
				net.interfaceAddress=address;
				net.interfaceOptions=options;
				Log.logEvent(5,742,net.settings,"Network modified type="+type+" address="+address);
			}

		}
		return net;
	}

	private void removeNetworkByName(String name) throws CBusNetworksException {
		if (name==null) throw new CBusNetworksException("No network name");
		removeNetwork((CBusNetwork)networksByName.get(name));
	}

	public final void removeNetwork(CBusNetwork nw) throws CBusNetworksException {
		if (nw==null) throw new CBusNetworksException("Network not found");
		// Check the state of network is offline before removing.
		if (nw.interfaceState.equals("closed")==false) throw new CBusNetworksOperatingException("network is operating");

		networksByName.remove(nw.name);
		networks.removeElement(nw);

		Log.logEvent(5,743,nw.settings,"Network deleted");
	}


	/**
	 * A type without '.' is normalised. For example, "bridge" or "BRIDGE" both become
	 * com.brinono.cgate.cbus.net.CBusBridgeNetwork. An empty type fails at charAt(0).
	 */
	private static Class classForType(String type) throws CBusNetworksException {

		Class c;
		String classname;

		// roughly lets see if the type name contains a '.' character
		// if it does use it as the classname as is
		// otherwise construct a classname using the type value

		if (type.indexOf('.')>=0) {
			classname=type;
		} else {
			String mixed=Character.toUpperCase(type.charAt(0))+type.substring(1,type.length()).toLowerCase();
			classname="com.brinono.cgate.cbus.net.CBus"+mixed+"Network";
		}

		try {
			c=Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new CBusNetworksNoClassException("Unable to load class:"+classname+" for network type:"+type+" ("+e.getMessage()+")");
		}

		return c;
	}



	/**
	 * Names are joined by commas with no spaces, for example "a,b". The result is "" when there
	 * are no networks.
	 */
	public final String getNetworkNames() {
		String networkList="";
		CBusNetwork network;
		Enumeration en;

		en=networks.elements();
		while(en.hasMoreElements()) {
			network=(CBusNetwork)en.nextElement();
			networkList+=(network.name);
			if (en.hasMoreElements()) networkList+=",";
		}
		return networkList;
	}


	private int networkCount() {
		return networks.size();
	}


	/**
	 * Returns the live vector, not a copy.
	 */
	public final Vector getNetworks() {
		return networks;
	}

	/**
	* Returns the CBusNetwork with the given <i>name</i>.
	*/
	public final CBusNetwork getNetwork(String name) {
		// Both a null name and an unknown name give null.
		if (name==null) return null;
		return (CBusNetwork)networksByName.get(name);
	}


	public final int countRunning() {
		int numRunning=0;
		Enumeration e;
		CBusNetwork n;

		e = networks.elements();
		while (e.hasMoreElements()) {
			n = (CBusNetwork) e.nextElement();
			// The state is compared ignoring case, unlike the check in removeNetwork.
			if (n.interfaceState.equalsIgnoreCase("running")) numRunning++;
		}
		return numRunning;
	}


	public final void stopNetworks() {
		Enumeration e;
		CBusNetwork n;

		e = networks.elements();
		while (e.hasMoreElements()) {
			n = (CBusNetwork) e.nextElement();
			try {
				n.closeNetwork(null);
			} catch (CBusNetworkException ex) {
				Log.logEvent(1,923,settings,ex.getMessage());
			}
		}
	}



	/**
	 * Any network.source value other than "file" (any case) loads from the database. Errors are
	 * logged, never thrown.
	 */
	public final void initNetworks() {
		String type;

		type=project.getParameter("network.source","db");

		if (type.equalsIgnoreCase("file")) {

			try {
				loadNetworksFromFile();
			} catch (CBusNetworksBadParameterException ce) {
				Log.logEvent(1,932,settings,"bad token in networks file");
			} catch (CBusNetworksException ce) {
				Log.logEvent(1,936,settings,ce.getMessage());
			}
		} else {

			try {
				loadNetworksFromDatabase(null);
			} catch (CBusNetworksBadParameterException ce) {
				Log.logEvent(1,932,settings,ce.getMessage());
			} catch (CBusNetworksException ce) {
				Log.logEvent(1,936,settings,ce.getMessage());
			}
		}
	}


	/**
	 * The type must be "db" or "file" in any case. The file path ignores nh.
	 */
	public final void loadNetworks(String type,StatusHolder nh) throws CBusNetworksException {

		if (type.equalsIgnoreCase("db")) {
			loadNetworksFromDatabase(nh);
			return;
		}
		if (type.equalsIgnoreCase("file")) {
			loadNetworksFromFile();
			return;
		}
		throw new CBusNetworksException("Bad parameter");
	}


	public final void saveNetworks(String type) throws CBusNetworksException {

		if (type.equalsIgnoreCase("db")) {
			saveNetworksToDatabase();
			return;
		}
		if (type.equalsIgnoreCase("file")) {
			saveNetworksToFile();
			return;
		}
		throw new CBusNetworksException("Bad parameter");
	}


	private void saveNetworksToDatabase() throws CBusNetworksException {
		if (project==null) throw new CBusNetworksException("Can't find project");
		TagModel tdb=project.database;
		if (tdb==null) throw new CBusNetworksException("No database for project");
		if (tdb.applyNetworkManager(this)==false) throw new CBusNetworksException("Error updating networks");
	}


	private void saveNetworksToFile() throws CBusNetworksException {
		String file;

		if (project==null) throw new CBusNetworksException("Can't find project");
		file=project.getNetworksFileName();


		// This is a sneaky way of making a backup

		File backf=new File(ConfigProperties.getParameter("config-path","config"),file+".0");
		// Keeps one backup generation: the old .0 is deleted, then the current file is renamed to
		// .0. The results of both calls are ignored.
		backf.delete();
		File f=new File(ConfigProperties.getParameter("config-path","config"),file);
		f.renameTo(backf);

		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(f));
		} catch (IOException ie) {
			throw new CBusNetworksException("Can not write file");
		}

		// write the file

		String pname=project.name;
		String lastwrite = (new Date()).toString();
		String version=BuildInfo.getVersion();
		out.println("#");
		out.println("# C-Gate Server Networks file");
		out.println("# Project:"+pname);
		out.println("# Written:"+lastwrite);
		out.println("# C-Gate Version:"+version);
		out.println("#");

		CBusNetwork n;
		String name,type,addr,opts;
		Enumeration nets=networks.elements();
		while(nets.hasMoreElements()) {
			n=(CBusNetwork)nets.nextElement();
			name=n.name;
			type=n.interfaceType;
			addr=n.interfaceAddress;
			opts=n.interfaceOptions;
			// Null options are written as an empty fourth field, so every line has four
			// tab-separated fields.
			if (opts==null) opts="";
			out.println(name+"\t"+type+"\t"+addr+"\t"+opts);
		}
		out.close();
	}



	private void loadNetworksFromDatabase(StatusHolder nh) throws CBusNetworksException {

		if (project==null) throw new CBusNetworksException("Can't find project");
		TagModel tdb=project.database;
		if (tdb==null) throw new CBusNetworksException("No database for project");
		tdb.restoreNetworks(this,nh);
	}



	public final List getNetworkList() {
		return networks;
	}


	public final void renameNetwork(CBusNetwork net, String name) throws CBusNetworksException {
		if (net==null) throw new CBusNetworksException("Network not found");
		if (name==null) throw new CBusNetworksException("No new network name");
		// Checked before anything is mutated, so a clash leaves the network and the table
		// untouched.
		if (networksByName.containsKey(name)) throw new CBusNetworksException("New name is in use");

		String oldname;
		oldname=net.name;
		net.setName(name);
		networksByName.remove(oldname);
		networksByName.put(name,net);


		CBusNetwork nn;
		Enumeration nets=networks.elements();
		// now correct all the bridge interface addresses

		while(nets.hasMoreElements()) {
			nn=(CBusNetwork)nets.nextElement();
			// Any network still carrying the old name is skipped.
			if (oldname.equals(nn.name)) continue;
			if (nn instanceof CBusBridgeNetwork) {
				// Bridge addresses that contain the old network name as a path segment are
				// rewritten to the new name.
				nn.interfaceAddress=PathUtil.replacePathSegment(oldname,name,nn.interfaceAddress);
			}
		}
	}

}
