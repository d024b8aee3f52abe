/*
 * Loads one unit specification on demand. Construction only keeps the name. load reads and
 * validates the XML with Castor and stamps each Param with that name. The lookups answer null
 * until a load has succeeded. A failed load throws PPException and leaves any earlier parameter
 * list in place, because params is only replaced at the very end.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Vector;

import org.exolab.castor.xml.Unmarshaller;

/**
 * One unit specification: the Parameters XML of a file in the unit spec directory.
 */
public final class UnitSpecLoader {

	private String specName;
	private Vector params = null;

	public UnitSpecLoader(String specName) {
		this.specName = specName;
	}

	/**
	 * Reads and parses the specification file.
	 *
	 * @exception PPException The file cannot be opened or is not a valid specification.
	 */
	public void load() throws PPException {
		// Opening stays outside the try because if it fails there is no reader to close.
		Reader reader = UnitSpecs.openSpecReader(specName);
		Parameters parameters;
		try {
			Unmarshaller unmarshaller = new Unmarshaller(Parameters.class);
			unmarshaller.setValidation(true);
			parameters = (Parameters) unmarshaller.unmarshal(reader);
		} catch (Exception e) {
			// Any parse or validation failure becomes one PPException that names the file and
			// keeps the cause's message.
			throw new PPException("Bad unit specification " + specName + ": " + e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
		Vector v = new Vector();
		Param[] p = parameters.getParam();
		for (int i = 0; i < p.length; i++) {
			p[i].setSourceSpec(specName);
			v.add(p[i]);
		}
		// The list is swapped in only after every Param is stamped, so readers never see a
		// half-built list.
		params = v;
	}

	/**
	 * @return The parameters in file order, or null before a load.
	 */
	public Iterator parameterIterator() {
		return params == null ? null : params.iterator();
	}

	/**
	 * Finds a parameter by name; an array index suffix such as "level[2]" is ignored.
	 *
	 * @return The parameter, or null if there is none of that name.
	 */
	public Param getParam(String name) {
		if (params == null || name == null)
			return null;
		// For example, " level[2] " becomes " level" and then "level" after trimming, so every
		// element of an array shares one entry. When two parameters share a name, the first in
		// file order wins.
		int i = name.indexOf('[');
		if (i >= 0)
			name = name.substring(0, i);
		name = name.trim();
		for (int k = 0; k < params.size(); k++) {
			Param p = (Param) params.elementAt(k);
			if (name.equals(p.getName()))
				return p;
		}
		return null;
	}
}
