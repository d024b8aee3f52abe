package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBusGOCDimmer;
import com.brinono.cgate.cbus.dev.CBusOEMUnit;
import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParamFormatException;
import com.brinono.cgate.cbus.pp.PPBadParamValueException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.PPNoValidDataException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.PP;
import com.brinono.cgate.tag.model.Unit;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * A memory image for a Unit, able to perform operations on Params.
 * 
 */
public final class UnitMemoryImage
{
    
    public String network;
    public String address;
    public int network2, address2;
    public String spare = null;
    public UnitSpecLoader unitSpec = null;
    public String unitName, unitType, firmwareVersion, catalogNumber;
    public Object unitObject;
    public int currentPage = -1;
    
    /*
	 * Protection values. If a Param has a Protection field then one of these
	 * values is put in the protection of each memory cell which the Param
	 * uses.
	 */
    public static final byte PROTECT_NONE = 0;
    public static final byte PROTECT_CHECKSUM = 2;
    public static final byte PROTECT_LOCK = 3;
    public static final byte PROTECT_FACTORY = 4;
    /**
     * Protection marker for factory protected bit parameters. It lies outside the PROTECT_* range
     * so it can be told apart from PROTECT_FACTORY when writing.
     */
    public static final byte FACTORY_BIT = 14;
    public static final byte PROTECT_SPECIAL = 5;
    public static final String PROTECT_NONE_NAME = "none";
    public static final String PROTECT_CHECKSUM_NAME = "checksum";
    public static final String PROTECT_LOCK_NAME = "lock";
    public static final String PROTECT_FACTORY_NAME = "factory";
    public static final String PROTECT_SPECIAL_NAME = "special";
    
    /*
	 * ProgramMethod values. If a Param has a ProgramMethod field then one of
	 * these values is put in the programMethod of each memory cell which the
	 * Param uses.
	 */
    public static final byte METHOD_DIRECT = 0;
    public static final byte METHOD_GIU = 1;
    public static final byte METHOD_GOC = 2;
    public static final byte METHOD_PAGED = 3;
    public static final byte METHOD_GOCBYT = 4;
    public static final byte METHOD_SGIU = 5;
    public static final byte METHOD_DALI = 6;
    public static final byte METHOD_GOC2 = 7;
    public static final String METHOD_DIRECT_NAME = "direct";
    public static final String METHOD_GIU_NAME = "giu";
    public static final String METHOD_GOC_NAME = "goc";
    public static final String METHOD_PAGED_NAME = "paged";
    public static final String METHOD_GOCBYT_NAME = "gocbyt";
    public static final String METHOD_SGIU_NAME = "sgiu";
    public static final String METHOD_DALI_NAME = "dali";
    public static final String METHOD_GOC2_NAME = "goc2";
    /**
     * Indexed by the METHOD_* values. Sizes above the direct method's 12, such as goc2's 255, are
     * shrunk in readUnit to the flagged bytes in the current page.
     */
    public static final int MAX_READ_SIZES[] = {12, 12, 6, 12, 6, 12, 12, 255};
    public static final int SIXBIT_SIZE = 6;
    /**
     * Indexed by the METHOD_* values, e.g. goc and gocbyt blocks hold at most 10 bytes.
     */
    public static final int MAX_WRITE_SIZES[] = {12, 12, 10, 12, 10, 12, 12, 11};
    /*
	 * Miscellaneous values
	 */
    public static final byte UNSET = (byte) 0xFF;
    public static final byte FIRST_ADDRESS = 0;
    /** Number of bytes in the memory image. */
    private int memorySize = 0;
    /**
     * The memory image, one cell per byte address. A byte holds valid data
     * when its validMask (read from the unit) or its changeMask (set locally)
     * is non-zero; the changeMask selects the bits of currentValue that
     * override readValue.
     */
    public MemoryCell memory[];
    public TagModel pageHandler;
    
    /**
     * One byte of the memory image together with its state flags.
     */
    public static class MemoryCell {
    	/**
    	 * readValue holds what was last read from or written to the unit. currentValue holds local
    	 * edits, and the two masks select per bit which of them is valid.
    	 */
    	public byte readValue;
    	public byte currentValue;
    	public byte changeMask;
    	public byte validMask;
    	public boolean toLoad;
    	public boolean endParam;
    	public byte protection;
    	public byte programMethod;
    	
    	public MemoryCell() {
    		this.changeMask = 0;
    		this.validMask = 0;
    		this.toLoad = false;
    		this.endParam = false;
    	}
    }
    
    /**
     * Creates a UnitMemoryImage with a starting memory size of 2048 bytes.
     * <P>
     * The memory is resized when a unit is loaded.
     * @param network The device network ID.
     * @param address The device address.
     * @param spare Not used.
     */
    public UnitMemoryImage(String network, String address, String spare) {
		this.network = network;
		this.address = address;
		this.resizeMemory(2048);
    }
    
    /**
     * Gets the network.
     * @return String
     */
    public final String getNetwork() {
    	return this.network;
    }
    
    /**
     * Gets the target address.
     * @return String
     */
    public final String getAddress() {
    	return this.address;
    }
    
    private void resizeMemory(int newSize) {
		MemoryCell[] newMemory;
		int i, keepSize;
		if (this.memory == null) {
			newMemory = new MemoryCell[newSize];
			for (i = 0; i < newSize; i++) {
				newMemory[i] = new MemoryCell();
		    }
		} else {
			// Resizing to the current size keeps the same array. Otherwise cells up to the smaller
			// size are carried over and the rest are new, empty cells.
			if (newSize == this.memory.length) {
			    return;
			}
			keepSize = this.memory.length<newSize?this.memory.length:newSize;
			Log.logEvent(9, 999, null, "Changing memory size to : "+newSize);
			newMemory = new MemoryCell[newSize];
			for (i = 0; i < keepSize; i++) {
			    newMemory[i] = this.memory[i];
			}
			for (i = keepSize; i < newSize; i++) {
			    newMemory[i] = new MemoryCell();
			}
		}
		this.memory = newMemory;
		this.memorySize = newSize;
    }
    
    /**
     * Sets up a new unit image and loads the unit specification with
     * the given unit type and version.
     * 
     * @param type Unit type
     * @param version Unit version
     * @param catalog Catalog number of the Unit
     * @throws PPException If there is an existing Unit or the unit specification cannot be loaded
     */
    public final void create(String type, String version, String catalog) throws PPException {
		// A second create on the same image is refused. unitSpec is cleared again on failure, so a
		// failed create can be retried.
		if (this.unitSpec != null) {
		    throw new PPException("Unit already exists, can not create new");
		}
		LockManager.lockAndTouch(this.address);
		// Create unitSpec
		this.firmwareVersion = version;
		this.unitType = type;
		this.catalogNumber = catalog;
		try {
		    this.unitSpec = UnitSpecs.loadSpecForUnit(type, version);
		    this.applyDefaults();
		    // Defaults are applied before end flags are set.
		    this.flagLastBytes();
		} catch (PPException e) {
		    this.unitSpec = null;
		    throw new PPException(e.getMessage());
		}
    }
    
    /**
     * Read block of bytes from memory.
     * @param start The start address.
     * @param length The length being read.
     * @return String The bytes as a sequence of hex digits.
     * @throws PPException if the parameters are out of range
     */
    public final String readHexBytes(int start, int length) throws PPException {
		String s;
		if (start < 0 || start >= this.memorySize) {
		    throw new PPException("Start address out of range");
		}
		if (length <= 0 || start + length > this.memorySize) {
		    throw new PPException("Byte count out of range");
		}
		s = "";
		for (int i = start; i < start + length; i++) {
		    String hexString;
		    try {
		    	int c = this.readUnsigned(i, "-", "-", false);
		    	hexString = Integer.toString(c, 16);
		    	if (hexString.length() < 2) {
		    	    hexString = "0" + hexString;
		    	}
		    }
		    catch (PPNoValidDataException e) {
		    	// Bytes with neither valid nor changed data show as "??". Others show as two
		    	// lower-case hex digits, e.g. 10 and 255 give "0aff".
		    	hexString = "??";
		    }
		    s += hexString;
		}
		return s;
    }
    
    /**
     * Writes block of bytes into memory.
     * @param start The start address.
     * @param data The byte array (int) to store in memory.
     * @throws PPException if the parameters are out of range
     */
    public final void writeBytes(int start, int[] data) throws PPException {
		if (start < 0 || start >= this.memorySize) {
		    throw new PPException("Start address out of range");
		}
		if (data.length <= 0 || start + data.length > this.memorySize) {
		    throw new PPException("Byte count out of range");
		}
		for (int i = start; i < start + data.length; i++) {
		    final int b;
		    // Only the low 8 bits of each int are stored, e.g. -1 becomes 0xFF, and the whole byte
		    // is marked changed.
		    b = data[i - start] & 0xFF;
		    this.memory[i].currentValue = (byte) b;
		    this.memory[i].changeMask = (byte) 0xFF;
		}
    }
    
    /**
     * Returns a String array containing a dump of the memory so that the
     * memory image can be viewed by an operator. The index 0 element
     * contains byte addresses linking in the following elements.
     * @param start The start address.
     * @return the string array.
     */
    public final String[] dumpMemory(int start) {
		int i;
		String s[] = new String[9];
		s[0] = "--------|";
		s[1] = "    unit>";
		s[2] = "  toLoad>";
		s[3] = "   valid>";
		s[4] = " current>";
		s[5] = "  change>";
		s[6] = " protect>";
		s[7] = " pmethod>";
		s[8] = "endparam>";
		// Shows at most 16 bytes, stopping at the end of memory. Row 0 holds the low byte of each
		// address.
		for (i = 0; (i < 16) && (start + i < this.memorySize); i++) {
		    String filler;
		    int d = i;
		    // + binds tighter than &, so this is the low byte of start + i, e.g. 0x1A3 shows "a3".
		    s[0] += toHexByte((start + i & 0xFF)) + "|";
		    s[1] += toHexByte(this.memory[start + i].readValue) + "|";
		    if (this.memory[start + i].toLoad) {
		    	filler = "yy";
		    } else {
		    	filler = "nn";
		    }
		    s[2] += filler + "|";
		    s[3] += toHexByte(this.memory[start + d].validMask) + "|";
		    s[4] += toHexByte(this.memory[start + d].currentValue) + "|";
		    s[5] += toHexByte(this.memory[start + d].changeMask) + "|";
		    s[6] += toHexByte(this.memory[start + d].protection) + "|";
		    s[7] += toHexByte(this.memory[start + d].programMethod) + "|";
		    if (this.memory[start + i].endParam) {
		    	filler = "yy";
		    } else {
		    	filler = "nn";
		    }
		    s[8] += filler + "|";
		}
		return s;
    }
    
    /**
     * Loads the image from the unit at the given address.
     * @param type network name
     * @param version unit address
     * @param readUnit If true the Unit Params are read from the connected unit
     * @param messageHandler receives progress messages as the Unit is read
     * @throws PPException If the unit cannot be found or the UnitMemoryImage
     * cannot be loaded 
     */
    public final void load(String type, String version, boolean readUnit, StatusHolder messageHandler) throws PPException {
		String readType, readVersion, readCatalog;
		// type and version are passed on to resolveAddress as network name and address.
		if (version == null) {
		    throw new PPException("Bad address");
		}
		LockManager.lockAndTouch(this.address);
		this.unitObject = resolveAddress(type, version);
		// Get unit type and version
		if (this.unitObject instanceof CBusUnit) {
		    CBusUnit unit = (CBusUnit) this.unitObject;
			readType = unit.type;
		    readVersion = unit.version;
		    readCatalog = unit.catalogNumber;
		    // Memory is sized to the unit's pages, e.g. 8 pages give 2048 bytes, and bytes inside
		    // the new size are kept.
		    this.resizeMemory(unit.getPageCount() * 256);
		} else if (this.unitObject instanceof Unit) {
			Unit unit = (Unit) this.unitObject;
		    readType = unit.getUnitType();
		    readVersion = unit.getFirmwareVersion();
		    readCatalog =  unit.getCatalogNumber();
		    // The catalogued unit is used only for its page count. If none is created, the memory
		    // size stays as it is.
		    final CBusUnit cunit = UnitCatalog.createUnit(null, Integer.parseInt(unit.getAddress()), readType, readVersion, readCatalog);
		    if (cunit != null) {
			    this.resizeMemory(cunit.getPageCount() * 256);
		    }
		} else {
		    throw new PPException("Unknown unit");
		}
		if ((readType == null) || (readVersion == null)) {
		    throw new PPException("Bad unit type or version");
		}
		// Create unitSpec
		this.unitType = readType;
		this.firmwareVersion = readVersion;
		this.catalogNumber = readCatalog;
		try {
		    this.unitSpec = UnitSpecs.loadSpecForUnit(readType, readVersion);
		    this.flagLastBytes();
		} catch (PPException e) {
		    this.unitSpec = null;
		    throw new PPException(e.getMessage());
		}
		// Without readUnit, a physical unit gets only its spec and memory size. No bytes are
		// flagged or read.
		if (!readUnit && (this.unitObject instanceof CBusUnit)) {
		    return;
		}
		// For a physical unit read parameters from the unit
		if (this.unitSpec == null) {
		    throw new PPException("Bad unit specification");
		}
		final boolean readParam;
		if (this.unitObject instanceof CBusUnit) {
		    readParam = false;
		} else if (this.unitObject instanceof Unit) {
		    readParam = true;
		} else {
		    throw new PPException("Unable to load unit data");
		}
		final Iterator iter = this.unitSpec.parameterIterator();
		if (iter == null) {
		    throw new PPException("No parameters");
		}
		while (iter.hasNext()) {
		    final Param p = (Param) iter.next();
		    // Database units are filled from their stored PP values. Physical units have every
		    // parameter flagged and then read in one pass.
		    if (readParam) {
			    this.loadParamFromUnit(p, (Unit) this.unitObject);
		    } else {
			    this.writeParam(p, 0, false, false, true);
		    }
		}
		// For a physical unit load data from unit
		if (!readParam) {
		    this.readUnit((CBusUnit) this.unitObject, messageHandler);
		}
    }
    
    /**
     * Saves the image to the unit at the given address, or to the currently
     * loaded unit if no address is given. The destination must have the same
     * unit type and version as the source. If there is a messageHandler it
     * receives progress messages.
     * 
     * @param type unit network
     * @param version unit address
     * @param messageHandler a message receiver
     * @throws PPException for errors
     */
    public final void save(String type, String version, StatusHolder messageHandler) throws PPException {
		final Object newUnitObject;
		// With no address the image is saved back to the unit it was loaded from, and the type and
		// version checks are skipped.
		if (version == null) {
		    newUnitObject = this.unitObject;
		} else {
		    newUnitObject = resolveAddress(type, version);
		}
		LockManager.lockAndTouch(this.address);
		// Check version numbers if the destination is a different readUnit
		if (newUnitObject != this.unitObject) {
		    String testType = null;
		    String testVersion = null;
		    if (newUnitObject instanceof CBusUnit) {
			    CBusUnit testUnit = (CBusUnit) newUnitObject;
			    if (!testUnit.matchesIdentity(this.unitType, this.firmwareVersion)) {
			    	throw new PPException("Destination version or type do not match source (" + "physical unit gives different type or version)");
			    }
			    testType = this.unitType; testVersion = this.firmwareVersion;
		    } else if (newUnitObject instanceof Unit) {
			    Unit testUnit = (Unit) newUnitObject;
			    testType = testUnit.getUnitType();
			    testVersion = testUnit.getFirmwareVersion();
		    } else {
			    throw new PPException("Unknown destination object");
		    }
		    if ((testType == null) || (testVersion == null)
			    || !this.unitType.equals(testType)
			    || !this.firmwareVersion.equals(testVersion)) {
			    throw new PPException("Destination version or type do not match source");
			}
		}
		// Store memory into unit image.
		final boolean newVersion = this.unitObject == newUnitObject;
		final boolean isUnit = !(this.unitObject instanceof CBusUnit);
		this.requireUnitSpec();
		final Iterator iter = this.unitSpec.parameterIterator();
		if (iter == null || !iter.hasNext()) {
			throw new PPException("No parameters");
		}
		while (iter.hasNext()) {
		    final Param p = (Param) iter.next();
		    // A physical source first has every parameter flagged for loading, either loadInvalid
		    // when copying to another unit or no load flags at all. readUnit then loads only bytes
		    // with toLoad still set.
		    if (!isUnit) {
			    this.writeParam(p, 0, false, !newVersion, false);
		    }
		}
		// Read missing data from the source unit unless it is a database unit
		if (!isUnit)
		    this.readUnit((CBusUnit) this.unitObject, messageHandler);
		// The destination decides how the image is stored: physical units get memory writes,
		// database units get a replaced PP list.
		if (newUnitObject instanceof CBusUnit) {
		    final CBusUnit newUnit = (CBusUnit) newUnitObject;
		    this.writeUnit(messageHandler, newUnit);
		    newUnit.catalogNumber = this.catalogNumber;
		} else if (newUnitObject instanceof Unit) {
		    final Unit newUnit = (Unit) newUnitObject;
		    this.toUnitParams(newUnit);
		    newUnit.setCatalogNumber(this.catalogNumber);
		} else {
			throw new PPException("unknown destination type");
		}
    }
    
    private void loadParamFromUnit(Param param, Unit unit) throws PPException {
		if (param == null)
		    throw new PPBadParameterException("Bad parameter");
		if (unit == null)
		    throw new PPException("Bad database Unit");
		String paramName;
		paramName = param.getName();
		if (paramName == null) throw new PPException("Bad name in param");
		PP pp = null;
		for (final Enumeration elements = unit.enumeratePP(); elements.hasMoreElements(); ) {
		    PP candidate = (PP) elements.nextElement();
		    String unitParamName = candidate.getName();
			if (paramName != null && paramName.equals(unitParamName)) {
			    pp = candidate;
			    break;
			}
		}
		// The first PP with the parameter's name supplies the value. Otherwise the default value
		// is used, and without either the bytes stay untouched.
		if (pp != null)
			this.setParamValue(param, pp.getValue(), 0);
		else {
			String defValue = param.getDefaultValue();
			if (defValue != null)
				this.setParamValue(param, defValue, 0);
		}
    }
    
    /**
     * Flags the bytes of a parameter for loading from the unit and records
     * their protection and program method. Factory protected bit parameters
     * are always loaded and marked with FACTORY_BIT.
     */
    private void writeParam(Param param, int index, boolean loadChanged, boolean loadInvalid, boolean loadAll) throws PPException {
		if (param == null) {
		    throw new PPBadParameterException("Bad parameter");
		}
		int address = parseAddress(param);
		int arraySize = parseArraySize(param);
		int arraySkip = parseArraySkip(param);
		byte protection = parseProtection(param);
		byte programMethod = parseProgramMethod(param);
		String type = param.getType().toLowerCase();
		// a sixbit param always occupies six bytes
		if (type.equalsIgnoreCase("sixbit")) arraySize = SIXBIT_SIZE;
		// An int parameter covers at least ceil(BitSize / 8) bytes, e.g. BitSize 12 gives 2.
		if (type.equalsIgnoreCase("int")) {
			// an int param covers at least the bytes of its bit size
			int bytes = (parseBitSize(param) + 7) / 8;
			arraySize = arraySize > bytes ? arraySize : bytes;
		}
		boolean isbitType = type.equalsIgnoreCase("bit");
		for (int i = index; i < arraySize; i++) {
		    // Bit parameters pack their elements into consecutive bits starting at BitAddress.
		    int j = isbitType ? address + (parseBitAddress(param) + i) / 8 : address + i * (1 + arraySkip);
		    boolean changed = this.memory[j].changeMask != 0;
		    boolean isValid = this.memory[j].validMask == (byte) 0xFF; 
		    if (isbitType) {
		    	// A changed bit in a byte not yet fully read forces a load, because the rest of
		    	// the byte must be known before it can be written.
		    	if (!(protection == PROTECT_FACTORY || protection == FACTORY_BIT))
		    		this.memory[j].toLoad = (changed && !isValid) ||
			    	loadAll || (loadChanged && changed) || (loadInvalid && (!isValid));
		    	else {
				    // Factory protected bits are always loaded and recorded as FACTORY_BIT rather
				    // than PROTECT_FACTORY. writeUnit can then still write the byte, but only
				    // after it has been fully read.
				    protection = FACTORY_BIT;
				    this.memory[j].toLoad = true;
		    	}
		    } else
		    	this.memory[j].toLoad = loadAll || (loadChanged && changed) || (loadInvalid && (!isValid));
		    this.memory[j].protection = protection;
		    this.memory[j].programMethod = programMethod;
		}
    }
    
    /**
     * Reads all bytes flagged toLoad from the unit into the memory image,
     * in blocks sized for each program method.
     * @param readUnit Unit executing the operation
     * @param messageHandler Message Handler for the operation
     * @throws PPException If there is a problem
     */
    private void readUnit(CBusUnit readUnit, StatusHolder messageHandler) throws PPException {
		int i, p, q;
		int address[];
		int length[];
		int mValue;
		int j;
		// Room for memorySize / 6 + 1 blocks, e.g. 342 for 2048 bytes. Unused slots stay -1, and
		// the first -1 ends the read loop.
		address = new int[(this.memorySize) / 6 + 1];
		length = new int[address.length];
		j = 0;
		int totalLoad = 0;
		int totalToLoad = 0;
		for (i = 0; i < address.length; i++) {
		    address[i] = -1;
		}
		while (j < this.memorySize) {
		    if (this.memory[j].toLoad) {
			    // The maximum read size comes from the program method of the block's first byte
			    // only. Every byte in the block is read by that method.
			    mValue = MAX_READ_SIZES[this.memory[j].programMethod];
			    address[totalToLoad] = j;
			    // Bytes left before the next 256 byte boundary, always 1 to 256. For example, j =
			    // 0x1F0 gives 16, and a GIU read of up to 12 then takes 12. A read never crosses a
			    // page.
			    p = ((j & 0xFF00) + 256 - j);
			    if (p == 0)
			    	p = mValue;
			    if (p < mValue)
			    	mValue = p;
			    p = mValue;
			    if (mValue > MAX_READ_SIZES[0]) {
					i = j + mValue;
					if (i < this.memorySize) {
						q = i - 1;
					} else {
						q = this.memorySize - 1;
					}
					// Shrink a long read back to the last byte that needs loading
					while ((q > j + 1) && ((this.memory[q] == null) || (!this.memory[q].toLoad))) {
					    q--;
					}
				// At least two bytes are read, because the shrink stops at j + 1. For example,
				// goc2 at j = 0x120 can reach 224 bytes (to 0x1FF) and is cut back to the last
				// flagged byte.
				p = q - j + 1;
			    }
			    length[totalToLoad] = p;
			    totalLoad += p;
			    j += p;
			    totalToLoad++;
		    } else {
		    	j++;
		    }
		}
		p = 0;
		boolean suspendFlag = false;
		for (i = 0; i < totalToLoad; i++) {
		    if (messageHandler != null) {
				if (messageHandler.isDone()) {
					throw new PPException("Killed");
				}
		    }
		    if (address[i] < 0) {
		    	break;
		    }
		    int value[];
		    switch (this.memory[address[i]].programMethod) {
		    	case UnitMemoryImage.METHOD_DIRECT:
		    		value = readBlock(readUnit, address[i], length[i]);
		    		break;
		    	case UnitMemoryImage.METHOD_GIU:
				    // Only plain GIU blocks clear the run/halt flag, and only once per read. The
				    // flag is set again after all blocks, even when sgiu or dali blocks were read
				    // too.
				    if (!suspendFlag) {
					    this.resumeUnit(readUnit);
					    suspendFlag = true;
				    }
				    value = this.readGiu(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_GOC:
		    		value = this.readGoc(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_PAGED:
		    		value = this.readPaged(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_GOCBYT:
				    value = this.readGoc(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_SGIU:
				    value = this.readGiu(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_DALI:
				    value = this.readGiu(readUnit, address[i], length[i]);
				    break;
		    	case UnitMemoryImage.METHOD_GOC2:
				    value = this.readGoc2(readUnit, address[i], length[i]);
				    break;
				default:
				    throw new PPException("Bad ProgramMethod type in read");
		    }
		    if (value == null)
		    	throw new PPException("Read failed");
		    // The whole block is stored and marked valid, including bytes inside it that were not
		    // flagged toLoad. Their readValue is overwritten too.
		    for (j = 0; j < length[i] && address[i] + j < this.memorySize; j++) {
				this.memory[address[i] + j].readValue = (byte) (value[j] & 0xFF);
				this.memory[address[i] + j].toLoad = false;
				this.memory[address[i] + j].validMask = (byte) 0xFF;
		    }
		    if (messageHandler != null) {
				p += length[i];
				messageHandler.onMessage("read " + Integer.toString(p) + "/" + Integer.toString(totalLoad));
		    }
		}
		if (suspendFlag) {
		    this.haltUnit(readUnit);
		}
    }
    
    private static int[] readBlock(CBusUnit unit, int address, int length) 
    	throws PPException {
		final AddressedPacket com;
		com = new AddressedPacket();
		com.network = unit.network;
		com.configure(unit.address, address, length);
		try {
		    com.send();
		} catch (CBusCommandException e) {
		    throw new PPException(e.getMessage());
		}
		return com.getValues(address, length);
    }
    
    private int[] readGiu(CBusUnit readUnit, int address, int length) throws PPException {
		if (address < 256) { // First page not enhanced protocol
		    return readBlock(readUnit, address, length);
		} else if (readUnit instanceof CBusOEMUnit) {
		    CBusOEMUnit giuUnit = (CBusOEMUnit) readUnit;
		    synchronized (giuUnit.lock2) {
			    final DbTagCommand com = new DbTagCommand();
			    com.network = readUnit.network;
			    try {
			    	// Past the first page, the recall address is the offset from 0x100, e.g. 0x105
			    	// recalls from 5.
			    	com.request(readUnit.address, address - 0x100, length, 2);
			    } catch (CBusCommandException e) {
			    	throw new PPException(e.getMessage());
			    }
			    return com.getValues(1, length);
		    }
		} else {
		    throw new PPException("Recall failed (unit class does not support GIU recall commands)");
		}
    }
    
    private int[] readPaged(CBusUnit readUnit, int address, int length) throws PPException {
		final EncodedFrame com;
		com = new EncodedFrame();
		com.network = readUnit.network;
		com.configure(readUnit.address, address, length);
		try {
		    com.send();
		} catch (CBusCommandException e) {
		    throw new PPException(e.getMessage());
		}
		final int value[];
		value = com.getValues(address, length);
		// Records the page just read so that isPage can compare against it.
		if (value != null) {
		    this.setPageFor(address);
		}
		return value;
    }
    
    private int[] readGoc(CBusUnit readUnit, int address, int length) throws PPException {
		if (address < 256) { // First page not enhanced protocol
		    return readBlock(readUnit, address, length);
		} else if (readUnit instanceof CBusGOCDimmer) {
		    CBusGOCDimmer gocUnit = (CBusGOCDimmer) readUnit;
		    synchronized (gocUnit.lock) {
			    final CBusRecallCommand com = new CBusRecallCommand();
				com.network = readUnit.network;
				com.enabled = gocUnit.getSequence();
			    try {
			    	return com.recallGroupLevels(readUnit.address, address - 0x100, length);
			    } catch (CBusCommandException e) {
			    	throw new PPException(e.getMessage());
			    }
		    }
		} else {
		    throw new PPException("Recall failed (unit class does not support GOC recall commands)");
		}
    }
    
    private int[] readGoc2(CBusUnit readUnit, int address, int length) throws PPException {
		if (address < 256) { // First page not enhanced protocol
		    // A first page read carries at most 12 bytes, so a longer block is read in parts.
		    final int values[] = new int[length];
		    for (int k = 0; k < length; k += 12) {
			    final int partLength = Math.min(12, length - k);
			    final int part[] = readBlock(readUnit, address + k, partLength);
			    if (part == null) {
			    	return null;
			    }
			    System.arraycopy(part, 0, values, k, partLength);
		    }
		    return values;
		} else if (readUnit instanceof CBusGOCDimmer) {
		    CBusGOCDimmer gocUnit = (CBusGOCDimmer) readUnit;
		    synchronized (gocUnit.lock) {
			    final CBusRecallCommand com = new CBusRecallCommand();
				com.network = readUnit.network;
				com.enabled = gocUnit.getSequence();
			    try {
			    	return com.recallGroupLevels(readUnit.address, address - 0x100, length);
			    } catch (CBusCommandException e) {
				throw new PPException(e.getMessage());
			    }
		    }
		} else {
		    throw new PPException("Recall failed (unit class does not support GOC recall commands)");
		}
    }
    
    private void toUnitParams(Unit destUnit) throws PPException {
		final PP tmpPP[];
		if (destUnit == null) {
		    throw new PPException("Bad param or unit");
		}
		this.requireUnitSpec();
		final Iterator iter = this.unitSpec.parameterIterator();
		if (iter == null) {
		    throw new PPException("No params for unit");
		}
		Vector v = new Vector();
		while (iter.hasNext()) {
		    final Param p = (Param) iter.next();
		    PP pp = new PP();
		    try {
			    pp.setValue(formatParam(p, 0));
			    pp.setName(p.getName());
			v.add(pp);
		    } catch (PPNoValidDataException e) {
		    	// ignore params with no valid data
		    }
		}
		final int size = v.size();
		tmpPP = new PP[size];
		for (int i = 0; i < size; i++) {
		    tmpPP[i] = (PP) (v.get(i));
		}
		// Replaces the unit's whole PP list. Parameters with no valid or current data are left
		// out.
		destUnit.setPP(tmpPP);
    }
    
    /**
     * Writes the bytes that need saving to the unit. Bytes are grouped into
     * blocks of consecutive bytes with the same protection and program
     * method, limited by MAX_WRITE_SIZES, page starts and parameter ends.
     * @param messageHandler
     * @param writeUnit
     * @throws PPException If there is a problem
     */
    private void writeUnit(StatusHolder messageHandler, CBusUnit writeUnit) throws PPException {
		int i;
		int programMethod;
		int protection;
		Vector v;
		MemoryBlock currentBlock = null;
		int saved;
		v = new Vector();
		int totalToLoad = 0;
		int totalSaved = 0;
		boolean suspendFlag = false;
		boolean daliPaused = false;
		boolean thisSave;
		// Writing back to the same physical unit sends only changed bytes. Any other destination
		// also gets every valid byte, so a copy carries the whole read image.
		boolean fromMem = this.unitObject instanceof CBusUnit && this.unitObject == writeUnit;
		// Runs before blocks are built so that every gocbyt or goc2 parameter with a changed byte
		// is fully marked changed and is written as a whole.
		this.mergeCurrentValues();
		// Forces the first paged block to send a page setting command, whatever page an earlier
		// read left recorded.
		this.resetPage();
		for (i = 0; i < this.memorySize; i++) {
		    protection = this.memory[i].protection;
		    programMethod = this.memory[i].programMethod;
		    // save changed bytes, and valid bytes when writing to another unit
		    thisSave = (this.memory[i].changeMask != 0 || (this.memory[i].validMask != 0 && !fromMem));
		    // factory and special protected bytes are never written
		    if (thisSave && programMethod >= 0 && protection != PROTECT_FACTORY && protection != PROTECT_SPECIAL) {
				// Factory protected bit parameters share their byte with other data. A full read
				// is required so the unchanged bits written with them hold the unit's real values.
				if (protection == FACTORY_BIT && this.memory[i].validMask != (byte) 0xFF) {
				    throw new PPException("Cannot write to factory bit in unread byte " + Integer.toString(i));
				}
				// split into blocks for different write methods before
				// writing
				if (currentBlock != null
					    && currentBlock.start + currentBlock.length == i // consecutive
					    && currentBlock.length < MAX_WRITE_SIZES[currentBlock.programMethod] // short
					    && protection == currentBlock.protection // same
					    && programMethod == currentBlock.programMethod // same
					    && i % 256 != 0 // not page start
					    && protection != PROTECT_SPECIAL // not protected
					    && !currentBlock.endParam) { // not end of param
					// A block grows only while bytes stay consecutive and keep the same protection
					// and method. It also stops below the method's MAX_WRITE_SIZES entry, at a 256
					// byte page start, and after a byte flagged endParam.
					currentBlock.length++;
				} else {
					if (currentBlock != null) {
						v.add(currentBlock);
					}
					currentBlock = new MemoryBlock();
				    currentBlock.start = i;
				    currentBlock.length = 1;
				    currentBlock.protection = protection;
				    currentBlock.programMethod = programMethod;
				}
				totalToLoad++; // count bytes flagged
				// Set after the byte is added, so the block ends with the parameter's last byte
				// and the next byte starts a new block.
				currentBlock.endParam = this.memory[i].endParam; // don't extend
		    }
		}
		// add last current block into Vector
		if (currentBlock != null) {
		    v.add(currentBlock);
		}
		for (i = 0; i < v.size(); i++) {
		    if (messageHandler != null) {
			    if (messageHandler.isDone())
			    	throw new PPException("Killed");
		    }
		    MemoryBlock block = (MemoryBlock) v.get(i);
		    final int t[];
		    t = new int[block.length];
		    for (int x = 0; x < block.length; x++) {
		    	int y = block.start + x;
		    	// Each byte sent is built bit by bit: read bits that are valid and unchanged, plus
		    	// current bits where changeMask is set. For example, readValue 0xA5, validMask
		    	// 0xFF, changeMask 0x0F and currentValue 0x03 send (0xA5 & 0xF0) | 0x03 = 0xA3.
		    	t[x] = ((this.memory[y].readValue & this.memory[y].validMask & ~this.memory[y].changeMask)
			    	| (this.memory[y].currentValue & this.memory[y].changeMask)) & 0xFF;
		    }
		    switch (block.programMethod) {
		    	case UnitMemoryImage.METHOD_DIRECT:
		    		writeBlock(writeUnit, block, t, i); 
		    		break;
		    	case UnitMemoryImage.METHOD_GIU:
		    		// Only plain GIU blocks clear the run/halt flag before writing. It is set
		    		// again once after the last block.
		    		if (!suspendFlag && block.programMethod == METHOD_GIU) {
		    			this.resumeUnit(writeUnit);
		    			suspendFlag = true;
		    		}
				    this.writeGiu(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_GOC:
				    writeGocBytes(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_PAGED:
				    this.writePaged(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_GOCBYT:
				    writeGocBytes(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_SGIU:
				    this.writeGiu(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_DALI:
				    // Waits one second before the first dali block of a save only.
				    if (!daliPaused) {
					    pauseOneSecond();
						daliPaused = true;
				    }
				    this.writeGiu(writeUnit, block, t, i);
				    break;
		    	case UnitMemoryImage.METHOD_GOC2:
		    		this.writeGoc(writeUnit, block, t, i);
				    break;
		    	default:
		    		break;
		    }
		    // When a block has been saved copy currently saved value into
		    // readValue and reset changeMask & validMask.
		    this.setBytes(block.protection, block.start, block.length, t);
		    saved = block.length;
		    totalSaved += saved;
		    if (messageHandler != null) {
		    	messageHandler.onMessage("saved " + Integer.toString(totalSaved) + "/" + Integer.toString(totalToLoad));
		    }
		}
		if (suspendFlag) {
		    this.haltUnit(writeUnit);
		}
    }
    
    private static void writeBlock(CBusUnit unit, MemoryBlock mb, int[] values, int offset) throws PPException {
		// Factory, special and any other protection send nothing here.
		switch (mb.protection) {
		    case PROTECT_NONE:
		    case 1:
		    case PROTECT_CHECKSUM:
		    case FACTORY_BIT:
				final CBusCommand storeCom;
				storeCom = new CBusCommand();
				storeCom.network = unit.network;
				storeCom.setupMulti(unit.address, mb.start, offset & 0xFF, values, mb.length);
				try {
				    storeCom.send();
				} catch (CBusCommandException e) {
				    throw new PPException("Unit save failed (store command failed)");
				}
				if (!storeCom.responded) {
				    throw new PPException("Unit save failed (no response from unit)");
				}
				if (storeCom.reportFlag) {
				    throw new PPException("Unit save failed (negative acknowledge response from unit)");
				}
				break;
		    // A lock protected block needs a separate unlock request, which must get a response,
		    // before the store command is sent.
		    case PROTECT_LOCK:
				final DuplicateCheckRequest unlockCom;
				unlockCom = new DuplicateCheckRequest();
				unlockCom.network = unit.network;
				unlockCom.configure(unit.address, mb.start);
				try {
				    unlockCom.send();
				} catch (CBusCommandException e) {
				    throw new PPException("Unit unlock failed (unlock command failed)");
				}
				if (!unlockCom.responded) {
				    throw new PPException("Unit unlock failed (no response to unlock)");
				}
				final CBusCommand com;
				com = new CBusCommand();
				com.network = unit.network;
				com.setupMulti(unit.address, mb.start, offset & 0xFF, values, mb.length);
				try {
				    com.send();
				} catch (CBusCommandException e) {
				    throw new PPException("Unit save failed (store command failed)");
				}
				if (!com.responded) {
				    throw new PPException("Unit save failed (no response to store command)");
				}
				if (com.reportFlag) {
				    throw new PPException("Unit save failed (negative acknowledge response to store command)");
				}
				break;
		    default:
				break;
		}
    }
    
    private void writeGiu(CBusUnit unit, MemoryBlock blk, int[] values, int offset) throws PPException {
		if (blk.start < 256) { // First page not enhanced protocol
		    writeBlock(unit, blk, values, offset & 0xFF);
		    return;
		} else if (unit instanceof CBusOEMUnit) {
		    CBusOEMUnit giuUnit = (CBusOEMUnit) unit;
		    synchronized (giuUnit.lock2) {
			    final StoreCommand com = new StoreCommand();
				com.network = unit.network;
			    try {
			    	// Past the first page, the store address is the offset from 0x100.
			    	com.storeValues(unit.address, blk.start - 0x100, values);
			    } catch (CBusCommandException e) {
			    	throw new PPException("Unit save failed (GIU store command failed)");
			    }
		    }
		} else {
		    throw new PPException("Unit save failed (unit class does not support GIU store commands)");
		}
    }
    
    private void resumeUnit(CBusUnit unit) throws PPException {
		this.setRunHalt(unit, false);
    }
    
    private void haltUnit(CBusUnit unit) throws PPException {
		this.setRunHalt(unit, true);
    }
    
    /**
     * true sets the halt flag, false clears it.
     */
    private static void setRunHalt(CBusUnit unit, boolean halt) throws PPException {
		try {
		    StoreCommand com = new StoreCommand();
		    com.network = unit.network;
		    com.setRunFlag(unit.address, halt);
		} catch (CBusCommandException e) {
		    throw new PPException("Set or reset of run/halt flag failed");
		}
    }
    
    private static void pauseOneSecond() throws PPException {
    	try {
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
    }
    
    private static void idle() throws PPException {
    }
    
    /**
     * Write GOC Bytes to the Unit
     * 
     * @param unit the target unit
     * @param mb MemoryBlock for the save
     * @param values the values to store
     * @param offset the offset passed to the store command
     * @throws PPException If there is an error in the operation
     */
    private void writeGocBytes(CBusUnit unit, MemoryBlock mb, int[] values, int offset) 
    	throws PPException {
		if (mb.start < 256) { // First page not enhanced protocol
		    writeBlock(unit, mb, values, offset);
		    return;
		}
		final LoggingCommand com;
		com = new LoggingCommand();
		com.network = unit.network;
		try {
		    com.setupMulti(unit.address, mb.start - 0x100, offset & 0xFF, values, mb.length);
		    com.send();
		} catch (CBusCommandException e) {
		    throw new PPException("Store failed: " + e.getMessage());
		}
		if (com.reportFlag) {
		    throw new PPException("Store failed: Negative Acknowledge response");
		}
    }
    
    /**
     * Writes a block to a GOC dimmer.
     * @param unit Unit to write to
     * @param mb Memory Block to be written
     * @param values Values to be written
     * @param offset the offset passed to the store command
     * @throws PPException for any errors communicating with the Unit
     */
    private void writeGoc(CBusUnit unit, MemoryBlock mb, int values[], int offset) 
    	throws PPException {
		if (mb.start < 256) { // First page not enhanced protocol
		    this.writeBlock(unit, mb, values, offset);
		    return;
		} else if (unit instanceof CBusGOCDimmer) {
		    CBusGOCDimmer gocUnit = (CBusGOCDimmer) unit;
		    synchronized (gocUnit.lock) {
			    final LoggingCommand com = new LoggingCommand();
				com.network = unit.network;
				// Each goc2 store takes the dimmer's prefix setting while holding its lock.
				com.logging = gocUnit.getSequence();
			    try {
			    	com.setupMulti(unit.address, mb.start - 0x100, offset & 0xFF, values, mb.length);
			    	com.send();
			    } catch (CBusCommandException e) {
			    	throw new PPException("Store failed: " + e.getMessage());
			    }
				if (com.reportFlag) {
			    	throw new PPException("Store failed: Negative Acknowledge response");
				}
		    }
		} else {
		    throw new PPException("Store failed (unit class does not support GOC store commands)");
		}
    }
    
    private void writePaged(CBusUnit unit, MemoryBlock mb, int values[], int offset) 
    	throws PPException {
		AddressReply com;
		// A page setting command is sent only when the block's page differs from the page last
		// recorded.
		if (!this.isPage(mb.start)) {
		    com = new AddressReply();
		    com.network = unit.network;
		    com.configure(unit.address, pageOf(mb.start));
		    try {
		    	com.send();
		    } catch (CBusCommandException e) {
		    	throw new PPException("Page setting failed: " + e.getMessage());
		    }
		    if (!com.responded) {
		    	throw new PPException("no response to page setting command");
		    }
		    this.setPageFor(mb.start);
		}
		// Stores a copy of the block whose start is the offset within its page, e.g. 0x234 becomes
		// 0x34.
		final MemoryBlock pageBlock = new MemoryBlock();
		pageBlock.start = mb.start & 0xFF;
		pageBlock.length = mb.length;
		pageBlock.protection = mb.protection;
		pageBlock.programMethod = mb.programMethod;
		pageBlock.endParam = mb.endParam;
		writeBlock(unit, pageBlock, values, offset & 0xFF);
    }
    
    private void setBytes(int mode, int address, int length, int[] values) {
		int j;
		// Factory protected blocks keep their masks and values unchanged after a save.
		if (mode == PROTECT_FACTORY)
		    return;
		for (j = 0; j < length; j++) {
		    int a = address + j;
		    this.memory[a].readValue = (byte) (values[j] & 0xFF);
		    this.memory[a].validMask = (byte) 0xFF;
		    this.memory[a].changeMask = 0;
		}
    }
    
    private static String toHexByte(int i) {
		String s;
		// Negative bytes are shifted into 0 to 255, e.g. -1 gives "ff".
		if (i < 0) {
		    i += 256;
		}
		s = Integer.toString(i, 16);
		if (s.length() < 2)
		    s = "0" + s;
		return s;
    }
    
    public final void applyDefaults() throws PPException {
		this.setDefaultValues(this.unitSpec);
    }
    
    public final void applyDefaults(String unitSpecName) throws PPException {
		UnitSpecLoader us = UnitSpecs.loadSpec(unitSpecName);
		this.setDefaultValues(us);
    }
    
    /**
     * Makes the named unit specification file the specification of this image and applies its
     * defaults, as create does for a unit type.
     * 
     * @param unitSpecName The file name, relative to the unit specification directory
     * @throws PPException If the specification cannot be loaded; the image keeps its old one
     */
    public final void setUnitSpec(String unitSpecName) throws PPException {
		LockManager.lockAndTouch(this.address);
		this.unitSpec = UnitSpecs.loadSpec(unitSpecName);
		this.applyDefaults();
		this.flagLastBytes();
    }
    
    private void setDefaultValues(UnitSpecLoader unitSpec) throws PPException {
		String value;
		if (unitSpec == null)
		    throw new PPException("Bad unit specification");
		final Iterator iter = unitSpec.parameterIterator();
		if (iter == null)
		    throw new PPException("No parameters");
		while (iter.hasNext()) {
		    final Param p = (Param) iter.next();
		    value = p.getDefaultValue();
		    if (value != null) {
		    	this.setParamValue(p, value, 0);
		    }
		}
    }
    
    /**
     * Flags the last byte of each gocbyt or goc2 parameter as the end of a
     * parameter so that write blocks are not extended past it.
     * 
     * @throws PPException if there is a problem
     */
    private void flagLastBytes() throws PPException {
		byte programMethod;
		Param p;
		int a, s, k, i, b, byt;
		boolean setEndFlag;
		String type;
		if (this.unitSpec == null)
		    throw new PPException("Bad unit specification");
		final Iterator iter = this.unitSpec.parameterIterator();
		if (iter == null)
		    throw new PPException("No parameters");
		while (iter.hasNext()) {
		    p = (Param) iter.next();
		    a = parseAddress(p);
		    s = parseArraySize(p);
		    k = parseArraySkip(p);
		    i = parseBitSize(p);
		    b = parseBitAddress(p);
		    programMethod = parseProgramMethod(p);
		    // End flags are set only for gocbyt and goc2 parameters. writeUnit then never lets a
		    // block of these methods run past one parameter's last byte.
		    setEndFlag = programMethod == METHOD_GOCBYT || programMethod == METHOD_GOC2;
		    if (setEndFlag) {
				type = p.getType();
				if (type.equals("bit")) {
				    // Index of the byte holding the last bit. For example, BitAddress 3 and
				    // ArraySize 10 give (3 + 10 - 1) / 8 = 1, so the flag goes on address + 1.
				    byt = ((b + s - 1) / 8);
				    this.memory[a + byt].endParam = true;
				} else if (type.equals("int")) {
				    // Integer division drops partial bytes. For example, BitSize 16, ArraySize 2
				    // and ArraySkip 0 flag address + 2 * 2 - 1 = address + 3.
				    this.memory[a + i / 8 * (s * (k + 1)) - 1].endParam = true;
				} else if (type.equals("long")) {
				    this.memory[a + i / 8 * (s * (k + 1)) - 1].endParam = true;
				} else if (type.equals("string")) {
				    this.memory[a + s - 1].endParam = true;
				} else if (type.equals("sixbit")) {
				    this.memory[a + 5].endParam = true;
				} else {
					throw new PPException("unknown type: " + type
							+ " in unit specification (parameter " + p.getName()
							+ " (" + p.getSourceSpec() + ")");
				}
		    }
		}
    }
    
    // For every gocbyt or goc2 parameter with a changed byte, merge the read
    // and current data into currentValue and mark all its bytes changed.
    // Only called by writeUnit.
    private void mergeCurrentValues() throws PPException {
		byte programMethod;
		Param param;
		int address, arraySize, arraySkip, bitSize, bitOffset;
		String type;
		int a, o, n;
		int lastNotEndByte;
		if (this.unitSpec == null)
		    throw new PPException("Bad unit specification");
		final Iterator iter = this.unitSpec.parameterIterator();
		if (iter == null)
		    throw new PPException("No parameters");
		while (iter.hasNext()) {
		    param = (Param) iter.next();
		    address = parseAddress(param);
		    arraySize = parseArraySize(param);
		    arraySkip = parseArraySkip(param);
		    bitSize = parseBitSize(param);
		    bitOffset = parseBitAddress(param);
		    programMethod = parseProgramMethod(param);
		    if ((programMethod == METHOD_GOCBYT) || (programMethod == METHOD_GOC2)) {
				type = param.getType();
				if (type.equals("bit")) {
				    lastNotEndByte = address + ((bitOffset + arraySize - 1) / 8);
				} else if (type.equals("int")) {
				    lastNotEndByte = address + bitSize / 8 * (arraySize * (arraySkip + 1)) - 1;
				} else if (type.equals("long")) {
				    lastNotEndByte = address + bitSize / 8 * (arraySize * (arraySkip + 1)) - 1;
				} else if (type.equals("string")) {
				    lastNotEndByte = address + arraySize - 1;
				} else if (type.equals("sixbit")) {
				    lastNotEndByte = address + 6 - 1;
				} else {
					throw new PPException("unknown type: " + type
							+ " in unit specification (parameter " + param.getName()
							+ " (" + param.getSourceSpec() + ")");
				}
				o = 0;
				for (a = address; a <= lastNotEndByte; a++) {
				    o |= this.memory[a].changeMask != 0 ? 1 : 0;
				}
				// If any byte of the parameter is changed, all of its bytes are rewritten as
				// merged values with a full changeMask. Bits without valid read data merge as 0.
				if (o != 0) {
				    for (a = address; a <= lastNotEndByte; a++) {
					    // For example, an unchanged byte with readValue 0x12 and full validMask
					    // becomes currentValue 0x12 with changeMask 0xFF.
					    n = (this.memory[a].readValue & this.memory[a].validMask & ~this.memory[a].changeMask)
					    | (this.memory[a].currentValue & this.memory[a].changeMask);
					    this.memory[a].currentValue = (byte) (n & 0xFF);
					    this.memory[a].changeMask = (byte) 0xFF;
				    }
				}
			}
		}
    }
    
    /**
     * Sets the value of a parameter by adding it to the "current" buffer and
     * applying a changeMask thus asking for the data to be written into the
     * Unit. This routine does not check if the Unit has a valid version of
     * the data.
     * 
     * @param p the parameter
     * @param value the value in text (whitespace delimited if arraySize >1)
     * @param index the index in the array
     * @throws PPException If this is a problem
     */
    private void setParamValue(Param p, String value, int index) 
    	throws PPException {
		int address, arraySize, bitSize, arraySkip, min, max, bitOffset;
		byte protection, programMethod;
		String type;
		if (p == null)
		    throw new PPBadParameterException("Bad Parameter");
		LockManager.lockAndTouch(this.address);
		if (value == null)
		    throw new PPBadParamFormatException("Setting null value in param " + p.getName());
		address = parseAddress(p);
		arraySize = parseArraySize(p);
		arraySkip = parseArraySkip(p);
		bitSize = parseBitSize(p);
		bitOffset = parseBitAddress(p);
		protection = parseProtection(p);
		programMethod = parseProgramMethod(p);
		final int baseAddress = address;
		address += index;
		type = p.getType().toLowerCase();
		if (index >= arraySize) {
		    throw new PPArrayIndexException("Array index out of range in "
			    + p.getName() + " (" + p.getSourceSpec() + ")");
		}
		if (type.equals("int")) {
		    min = parseMinValue(p);
		    max = parseMaxValue(p);
		    // The bit mask is moved up by BitAddress before it touches memory. For example,
		    // BitSize 4 and BitAddress 2 give mask 0x3C, so the value 5 is stored as 0x14 in that
		    // byte.
		    int bitMask = (1 << bitSize) - 1;
		    address = baseAddress + index * intElementStride(bitSize, bitOffset, arraySkip);
		    int value2, value3;
		    StringTokenizer t = new StringTokenizer(value);
					for (int q = index; (t.hasMoreTokens()) && (q < arraySize); q++) {
					    int mask = bitMask;
					    try {
							value2 = NumberParser.parseNumber(t.nextToken(), 10, -1);
					    } catch (NumberFormatException e) {
							throw new PPBadParamFormatException("Number format error in parameter "
									+ p.getName() + " (" + p.getSourceSpec() + ")");
					    }
					    // The range check uses the value as parsed; bits above BitSize are dropped
					    // afterwards by the mask.
					    if ((value2 < min) || (value2 > max)) {
							throw new PPBadParamValueException("Value out of range in parameter "
									+ p.getName() + " (" + p.getSourceSpec() + ")");
					    }
		
					    // Mask allowable bits of the parameter data
					    value3 = value2 & bitMask;
					    if (bitOffset > 0) {
							value3 <<= bitOffset;
							mask <<= bitOffset;
					    }
		
					    // Replace the masked bits of the low byte
					    int oldValue = this.memory[address].currentValue;
					    oldValue = oldValue & (~(mask & 0xFF));
						int newValue = oldValue | (value3 & 0xFF);
					    this.memory[address].currentValue = (byte) (newValue & 0xFF);
					    this.memory[address].changeMask |= (byte) (mask & 0xFF);
					    this.memory[address].programMethod = programMethod;
					    this.memory[address].protection = protection;
		
					    // Replace the masked bits of the high byte if required
					    if (mask > 0xFF) {
							// For a mask wider than 8 bits, the upper part goes into the next byte
							// and that byte's other bits are kept. For example, BitSize 12 and
							// value 0xABC put 0xBC in the low byte and 0x0A into the low nibble of
							// the high byte, with changeMask 0x0F.
							oldValue = this.memory[address + 1].currentValue;
							oldValue = oldValue & ((~mask & 0xFF00) >>> 8);
							newValue = oldValue | ((value3 & 0xFF00) >>> 8);
							this.memory[address + 1].currentValue = (byte) newValue;
							this.memory[address + 1].changeMask |= (byte) ((mask & 0xFF00) >>> 8);
							this.memory[address + 1].protection = protection;
							this.memory[address + 1].programMethod = programMethod;
							// A two byte value advances by two slots of (1 + ArraySkip), together
							// with the advance below.
							address += (1 + arraySkip);
						    }
		
						    address += (1 + arraySkip);
					}
		} else if (type.equals("long")) {
		    NumericParam numParam;
		    int i, paramBytes;
		    byte buf[];
		    StringTokenizer t = new StringTokenizer(value);
		    for (int q = index; (t.hasMoreTokens()) && (q < arraySize); q++) {
					numParam = new NumericParam(bitSize, parseEndian(p));
					paramBytes = numParam.getByteLength();
					// Each long element takes paramBytes * (ArraySkip + 1) bytes. For example, 4
					// bytes, skip 0 and q = 2 start at baseAddress + 8.
					int start = baseAddress + paramBytes * (arraySkip + 1) * q;
					try {
					    numParam.parse(t.nextToken(), 10, null);
					} catch (NumberFormatException e) {
					    throw new PPBadParamFormatException("Number format error in parameter "
							    + p.getName() + " (" + p.getSourceSpec() + ")");
					}
					try {
					    if (!numParam.inRange(p.getMinValue(), p.getMaxValue())) {
							throw new PPBadParamValueException(
							"Value out of range in parameter " + p.getName()
							+ " (" + p.getSourceSpec() + ")");
					    }
					} catch (NumberFormatException e2) {
					    throw new PPBadParamFormatException("Number format error in MinValue or MaxValue parameter " + p.getName() + " ( " + p.getSourceSpec() + ")");
					}
					buf = numParam.toBytes();
					for (i = 0; i < paramBytes; i++) {
					    this.memory[start + i].changeMask = (byte) 0xFF;
					    this.memory[start + i].currentValue = buf[i];
					    this.memory[start + i].protection = protection;
					    this.memory[start + i].programMethod = programMethod;
					}
		    }
			} else if (type.equals("bit")) {
			    int byteStart, bitStart, value2, value3;
			    int bitMask;
			    StringTokenizer t = new StringTokenizer(value);
			    int q;
			    // Byte and bit position of the first bit to change
			    byteStart = baseAddress + (bitOffset + index) / 8;
			    // Bits are counted from BitAddress across byte boundaries. For example, BitAddress
			    // 6 and index 3 give bit 9, which is bit 1 of baseAddress + 1.
			    bitStart = (bitOffset + index) % 8;
			    for (q = index; (t.hasMoreTokens()) && (q < arraySize); q++) {
					bitMask = 1 << bitStart;
			
					try {
					    value2 = NumberParser.parseNumber(t.nextToken(), 10, -1);
					} catch (NumberFormatException e) {
					    throw new PPBadParamFormatException("Number format error in parameter "
							    + p.getName() + " (" + p.getSourceSpec() + ")");
					}
					// Each bit token must be 0 or 1.
					if ((value2 < 0) || (value2 > 1)) {
					    throw new PPBadParamValueException("Value out of range in paramter "
							    + p.getName() + " (" + p.getSourceSpec() + ")");
					}
					// Clear the bit then add in new data value
				    value3 = (value2<<bitStart)&bitMask;
				    this.memory[byteStart].currentValue = (byte) ((this.memory[byteStart].currentValue & ~bitMask)
							    | value3);
						this.memory[byteStart].changeMask |= (byte) bitMask;
						this.memory[byteStart].protection = protection;
						this.memory[byteStart].programMethod = programMethod;
					bitStart++;
					if (bitStart>7) {
					    bitStart = 0;
					    byteStart++;
					}
			    }
		} else if (type.equals("string")) {
		    byte paramValue[] = value.getBytes();
		    if (paramValue.length + index > arraySize) {
				throw new PPBadParamFormatException("Value too long for parameter in "
						+ p.getName() + " (" + p.getSourceSpec() + ")");
		    }
	
		    int j = index + paramValue.length;
		    int k;
		    for (k = index; k < j; k++) {
				this.memory[baseAddress + k].currentValue = paramValue[k - index];
				this.memory[baseAddress + k].changeMask = (byte) 0xFF;
				this.memory[baseAddress + k].protection = protection;
				this.memory[baseAddress + k].programMethod = programMethod;
		    }
		    // A shorter string is padded with zero bytes up to ArraySize, and those bytes are
		    // marked changed as well.
		    for (k = j; k < arraySize; k++) {
				this.memory[baseAddress + k].currentValue = 0;
				this.memory[baseAddress + k].changeMask = (byte) 0xFF;
				this.memory[baseAddress + k].protection = protection;
				this.memory[baseAddress + k].programMethod = programMethod;
		    }
		} else if (type.equals("sixbit")) {
		    byte buf[];
		    // Upper-casing brings lower-case letters into the accepted sixbit range.
		    final String value2 = value.toUpperCase();
		    buf = encodeSixbitToBytes(value2);
		    for (int i = 0; i < buf.length; i++) {
		    	int p2 = address + i;
				this.memory[p2].currentValue = buf[i];
				this.memory[p2].changeMask = (byte) 0xFF;
				this.memory[p2].protection = protection;
				this.memory[p2].programMethod = programMethod;
		    }
		} else
			throw new PPException("unknown type: " + type
				+ " in unit specification (parameter " + p.getName()
				+ " (" + p.getSourceSpec() + ")");
    }
    
    /**
     * Sets the parameter name to the given value in the unitSpec.
     * 
     * @param paramName
     * @param paramValue
     * @throws PPException
     */
    public final void setParam(String paramName, String paramValue) throws PPException {
		this.requireUnitSpec();
		Param p = this.unitSpec.getParam(paramName);
		if (p == null) {
			throw new PPBadParameterException("No such parameter: " + paramName);
		}
		int index = parseArrayIndex(paramName);
		setParamValue(p, paramValue, index);
    }
    
    /**
     * Reads a parameter, loading its bytes from a physical unit first.
     * @param paramName
     * @param messageHandler
     * @return the formatted value
     * @throws PPException
     */
    public final String getParam(String paramName, StatusHolder messageHandler) throws PPException {
		final Param p;
		int index;
		this.requireUnitSpec();
		p = this.unitSpec.getParam(paramName);
		LockManager.lockAndTouch(this.address);
		if (p == null) {
			throw new PPBadParameterException("No such parameter: " + paramName);
		}
		index = parseArrayIndex(paramName);
		// A physical unit reloads the parameter's bytes that are not fully valid before
		// formatting. A database unit is formatted from the image as it is.
		if (this.unitObject instanceof CBusUnit) {
		    CBusUnit unit = (CBusUnit) this.unitObject;
		    this.writeParam(p, index, false, true, false);
		    this.readUnit(unit, messageHandler);
		}
		return this.formatParam(p, index);
    }
    
    public final void exportParam(String paramName, CommandSession session, StatusHolder messageHandler) 
    throws PPException {
		Param p;
		if (this.unitSpec == null) throw new PPException("No valid unit specification");
		LockManager.lockAndTouch(this.address);
		if (paramName == null) throw new PPBadParameterException("bad parameter");
		if (paramName.equals("*")) {
		    final Iterator iter = this.unitSpec.parameterIterator();
		    if (iter == null) throw new PPException("No valid parameters");
		    // For "*", all parameters of a physical unit are flagged for changed or invalid bytes
		    // and read in a single pass before exporting.
		    if (this.unitObject instanceof CBusUnit) {
			    CBusUnit unit = (CBusUnit) this.unitObject;
			    while (iter.hasNext()) {
			    	p = (Param) iter.next();
			    	this.writeParam(p, 0, true, true, false);
			    }
			    this.readUnit(unit, messageHandler);
		    }
		    final Iterator iter2;
		    Parameters params;
		    iter2 = this.unitSpec.parameterIterator();
		    params = new Parameters();
		    while (iter2.hasNext()) {
		    	p = (Param) iter2.next();
			    params.addParam(p);
		    	p.setCurrentValue(formatParam(p, 0));
		    }
		    try {
		    	session.sendResponse(343, "Begin XML snippet");
				Marshaller marshaller = new Marshaller(session.getStringWriter());
				marshaller.setValidation(false);
				marshaller.setSuppressNamespaces(true);
		    	marshaller.setEncoding("utf-8");
				marshaller.marshal(params);
		    	session.flushStringWriter();
		    	session.sendResponse(344, "End XML snippet");
		    } catch (MarshalException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    } catch (ValidationException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    } catch (IOException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    }
		} else {
		    p = this.unitSpec.getParam(paramName);
		    if (p == null) throw new PPBadParameterException("Bad parameter");
		    // A single parameter is exported the same way, wrapped in begin and end XML responses.
		    // Marshalling errors are reported to the session instead of being thrown.
		    if (this.unitObject instanceof CBusUnit) {
			    CBusUnit unit = (CBusUnit) this.unitObject;
			    this.writeParam(p, 0, true, true, false);
			    this.readUnit(unit, messageHandler);
		    }
	    	p.setCurrentValue(formatParam(p, 0));
		    try {
				session.sendResponse(343, "Begin XML snippet");
				Marshaller marshaller = new Marshaller(session.getStringWriter());
				marshaller.setValidation(false);
				marshaller.marshal(p);
				session.flushStringWriter();
				session.sendResponse(344, "End XML snippet");
		    } catch (MarshalException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    } catch (ValidationException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    } catch (IOException e) {
		    	session.sendResponse(444, "XML creation failed: " + e.getMessage());
		    }
		}
    }
    
    /** Memory bytes from one int array element to the next: two where the shifted mask needs a second byte. */
    private static int intElementStride(int bitSize, int bitOffset, int arraySkip) {
        return (1 + arraySkip) * ((((1 << bitSize) - 1) << bitOffset) > 0xFF ? 2 : 1);
    }

    private String formatParam(Param p, int index) throws PPException {
		String result = "";
		String type, paramName, value;
		int arraySize, address, addr, mask, bitSize, bitOffset, i, k, data;
		byte buf[];
		NumericParam numParam;
		int paramBytes;
		boolean bigEndian;
		char b;
		int arraySkip;
		address = parseAddress(p);
		arraySize = parseArraySize(p);
		arraySkip = parseArraySkip(p);
		bitSize = parseBitSize(p);
		bigEndian = parseEndian(p);
		bitOffset = parseBitAddress(p);
		type = p.getType().toLowerCase();
		paramName = p.getName();
		value = p.getSourceSpec();
		if (index >= arraySize) {
		    throw new PPArrayIndexException("Array index out of range in " + paramName + " (" + value + ")");
		}
		if (type.equals("int")) {
		    addr = address + index * intElementStride(bitSize, bitOffset, arraySkip);
		    mask = (1 << bitSize) - 1;
		    if (bitOffset > 0)
		    	mask <<= bitOffset;
		    int value3 = index;
		    while (value3 < arraySize) {
				int valueChars = mask;
				// A mask wider than 8 bits is read as two bytes, low byte first.
				if (valueChars > 255) {
				    // two byte value, low byte first
				    k = readUnsigned(addr, paramName, value, false);
				    data = readUnsigned(addr + 1, paramName, value, false);
				    data = (data<<8) + k;
					addr += (1 + arraySkip);
				} else {
				    data = readUnsigned(addr, paramName, value, false);
				}
				// For example, mask 0x3C with byte 0x96 gives 0x14, shifted down by 2 to 0x5. The
				// output is "0x5".
				data &= mask;
				if (bitOffset > 0)
				    data >>>= bitOffset;
				result = result + "0x" + Integer.toString(data, 16);
				result = result + " ";
				addr += (1 + arraySkip);
				value3++;
		    }
		    result = result.trim(); // remove trailing space
		} else if (type.equals("long")) {
		    numParam = new NumericParam(bitSize, bigEndian);
		    paramBytes = numParam.getByteLength();
		    while (index < arraySize) {
				addr = address + index * (paramBytes * (arraySkip + 1));
				buf = new byte[paramBytes];
				for (i = 0; i < paramBytes; i++) {
				    buf[i] = readRawByte(addr + i, paramName, value, false);
				}
				numParam.fromBytes(buf);
				result = result + numParam.toString() + " ";
				index++;
		    }
		    result = result.trim(); // remove trailing space
		} else if (type.equals("string")) {
		    StringBuffer v = new StringBuffer();
		    int value4 = index;
		    while (value4 < arraySize) {
				b = (char) readRawByte(address + value4, paramName, value, false);
				// A byte 0xFF becomes char 0xFFFF through the sign-extending cast, so it is mapped
				// back to 255.
				if ((int) b == 65535) {
					b = 255;
				}
				v.append(b);
				value4++;
		    }
		    // truncate trailing nulls
		    while (v.length() > 0 && v.charAt(v.length() - 1) == 0) {
		    	v.deleteCharAt(v.length() - 1);
			}
		    result = v.toString();
		} else if (type.equals("bit")) {
		    StringBuffer v = new StringBuffer();
		    while (index < arraySize) {
				int value2 = bitOffset;
				addr = address + (value2 + index) / 8;
				mask = 1 << (value2 + index) % 8;
		
				data = readUnsigned(addr, paramName, value, false);
				data &= mask;
		
				v.append(((data > 0) ? "1 " : "0 "));
				index++;
		    }
		    result = v.toString().trim();
		} else if (type.equals("sixbit")) {
		    // Eight sixbit characters packed into six bytes
		    buf = new byte[6];
		    // A sixbit value is always read as 8 characters from 6 bytes.
		    if (arraySize != 8) { 
				throw new PPArrayIndexException("Bad array size for sixbit Param " + p.getName() + " (" + value + ")");
		    }
		    for (i = 0; i < 6; i++) {
				buf[i] = readRawByte(address + i, paramName, value, false);
		    }
		    result = encodeSixbit(buf);
		}
		return result;
    }
    
    /**
     * Reads the byte at the address as an unsigned value.
     * 
     * @param address
     * @param paramName parameter name for the error message
     * @param paramValue parameter source for the error message
     * @param convertToInt if true, a byte without valid data reads as 0xFF
     * @return the byte value 0-255
     * @throws PPException
     */
    private int readUnsigned(int address, String paramName, String paramValue,
	    boolean convertToInt) throws PPException {
		byte value = readRawByte(address, paramName, paramValue, convertToInt);
		int intValue = value;
		// Converts the signed byte to 0 to 255, e.g. -1 becomes 255.
		if (intValue < 0)
		{
			intValue += 256;
		}
		return intValue;
    }
    
    private byte readRawByte(int address, String paramName, String paramValue,
	    boolean convertToInt) throws PPException {
		byte dataByte = 0;
		boolean noByte;
		noByte = true;
		if (this.memory[address].validMask != 0) {
		    noByte = false;
		    dataByte = this.memory[address].readValue;
		}
		// When any bit of a byte is changed, the whole currentValue is returned and readValue is
		// ignored. Per-bit merging happens only in writeUnit and mergeCurrentValues.
		if (this.memory[address].changeMask != 0) {
		    noByte = false;
		    dataByte = this.memory[address].currentValue;
		}
		// With convertToInt, a byte without data reads as -1, which is 0xFF unsigned, instead of
		// throwing.
		if (convertToInt && noByte) {
		    noByte = false;
		    dataByte = -1;
		}
		if (noByte)
		    throw new PPNoValidDataException("No valid or current value for parameter "
			    + paramName + " (" + paramValue + ")");
		return dataByte;
    }
    
    private static int parseAddress(Param p) throws PPException {
		int result = -1;
		try {
		    result = NumberParser.parseNumber(p.getAddress(), 10, -1);
		    // Rejects negative addresses.
		    if (result < 0)
				throw new PPException("Missing or bad Address in " + p.getName());
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for Address in " + p.getName());
		}
		return result;
    }
    
    private static int parseArraySize(Param p) throws PPException {
		int value = 1;
		try {
		    value = NumberParser.parseNumber(p.getArraySize(), 10, 1);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for ArraySize in " + p.getName() + " ("
			    + p.getSourceSpec() + ")");
		}
		return value;
    }
    
    private static int parseBitSize(Param p) throws PPException {
		int result;
		try {
		    result = NumberParser.parseNumber(p.getBitSize(), 10, 8);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for BitSize in " + p.getName());
		}
		return result;
    }
    
    private static int parseBitAddress(Param p) throws PPException {
		int result;
		try {
		    result = NumberParser.parseNumber(p.getBitAddress(), 10, 0);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for BitAddress in " + p.getName());
		}
		return result;
    }
    
    private static int parseArraySkip(Param p) throws PPException {
		int result;
		try {
		    result = NumberParser.parseNumber(p.getArraySkip(), 10, 0);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for ArraySkip in " + p.getName());
		}
		return result;
    }
    
    private static int parseMinValue(Param p) throws PPException {
		int i;
		try {
		    i = NumberParser.parseNumber(p.getMinValue(), 10, Integer.MIN_VALUE);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for MinValue in " + p.getName());
		}
		return i;
    }
    
    private static int parseMaxValue(Param p) throws PPException {
		int i;
		try {
		    i = NumberParser.parseNumber(p.getMaxValue(), 10, Integer.MAX_VALUE);
		} catch (NumberFormatException e1) {
		    throw new PPException("Bad value for MaxValue in " + p.getName());
		}
		return i;
    }
    
    /**
     * Parses the endian field in a parameter
     * 
     * @param p the parameter
     * @return true if endian is big
     * @throws PPException if there is a problem
     */
    private static boolean parseEndian(Param p) throws PPException {
		String endian = p.getEndian();
		boolean result = false;
		// A missing Endian means little endian.
		if (endian == null)
		    return result;
		else if ((endian).equalsIgnoreCase("big"))
		    result = true;
		else if ((endian).equalsIgnoreCase("little"))
		    result = false;
		else
			throw new PPException("Bad value for endian in " + p.getName());
		return result;
    }
    
    private static String encodeSixbit(byte[] val) {
		BigInteger bi = new BigInteger(val);
		char[] res = new char[8];
		// res is the result array
		char i;
		BigInteger bi2;
		BigInteger bi3 = new BigInteger("3F", 16); // For masking the 6 low
		// bits
		for (int n = 0; n < 8; n++) {
		    bi2 = bi.and(bi3);
		    bi = bi.shiftRight(6);
		    // Characters are taken from the low 6 bits upwards and stored from the end of the
		    // result. Code 0x1E gives a space, and any other code has 0x21 added, e.g. 0x20 gives
		    // 'A'.
		    i = (char) (bi2.intValue() & 0x3F);
		    if (i == 0x1E)
		    	i = ' ';
		    else
		    	i += (' ' + 0x01);
		    res[res.length - n - 1] = i;
		}
		String ss = new String(res);
		return ss;
    }
    
    // ss is upper case with characters from ' ' (0x20) to '`' (0x60): a space
    // encodes as 30, other characters as their code minus 0x21 (the string is
    // padded with spaces)
    private static byte[] encodeSixbitToBytes(String ss) throws PPException {
		int i;
		byte[] bytes;
		BigInteger bi3;
		BigInteger bi0 = new BigInteger("0"); // result value 6*8 bit
		if (ss.length() > 8) {
			throw new PPBadParamFormatException("sixbit string too long");
		}
		// Pads to exactly 8 characters, which is 8 * 6 = 48 bits, or 6 bytes.
		for (; ss.length() < 8; ss += ' ') ;
		for (i = 0; i < 8; i++) {
		    char c = ss.charAt(i);
		    if (c < ' ' || c > '`') {
			    throw new PPBadParamValueException("Character out of sixbit range");
		    }
		    // A space becomes 0x1E, and every other character becomes its code minus 0x21. For
		    // example, 'A' (0x41) becomes 0x20.
		    byte n2;
		    if (c == ' ')
		    	n2 = 0x1E;
		    else
		    	n2 = (byte) ((c & 0xFF) - ' ' - 0x01);
		    bytes = new byte[5];
		    bytes[0] = 0;
		    bytes[1] = 0;
		    bytes[2] = 0;
		    bytes[3] = 0;
		    bytes[4] = n2;
		    bi3 = new BigInteger(bytes);
		    bi0 = bi0.shiftLeft(6);
		    bi0 = bi0.add(bi3);
		}
		bi0 = bi0.abs();
		bytes = bi0.toByteArray();
		byte[] r = new byte[6];
		for (i = 0; i < 6; i++) {
		    // When the top bit of the 48 bit value is set, toByteArray adds a leading sign byte,
		    // making 7 bytes. That byte is skipped.
		    r[i] = (bytes.length > 6) ? bytes[i + 1] : bytes[i];
		}
		return r;
    }
    
    /**
     * Resolves an address to a physical unit or to a unit in a tag database
     * (addresses starting with /db/ or /DB/).
     * @param netName network name
     * @param addr address of the Unit
     * @throws PPException if the address is not found or not unique
     * @return an Object containing the resolved address
     */
    public static Object resolveAddress(String netName, String addr)
    	throws PPException {
		// Addresses with a /db/ or /DB/ prefix are looked up in a tag database with the 4
		// character prefix removed. All others go to the address resolver, and exactly one match
		// is required in both cases.
		if ((addr.startsWith("/db/")) || (addr.startsWith("/DB/"))) {
		    // Load from database
		    Vector units = null;
		    TagModel db = TagDatabaseManager.findDatabase(netName, addr);
		    if (db == null) throw new PPException("No such address");
		    try {
				units = db.findObjects(addr.substring(4, addr.length()));
				if (units == null) throw new PPException("No such address");
				if (units.size()>1) throw new PPException("Address is not unique");
				return units.get(0);
		    } catch (TagAddressException e) {
		    	throw new PPException(e.getMessage());
		    }
		} else {
		    // Load from unit
		    ParsedArgs units;
		    try {
				units = AddressResolver.resolve(netName, addr, false, null);
		    } catch (AddressParseException e) {
		    	throw new PPException("No such address");
		    }
		    if ((units == null) || (units.size() < 1)) throw new PPException("No such address");
		    if (units.size() > 1) throw new PPException("Address is not unique");
		    return units.get(0);
		}
    }
    
    private static String findPpValue(Param param, Unit unit)
    	throws PPException {
		int ppCount;
		String unitParamName, p;
		PP pp;
		if (param == null)
		    throw new PPBadParameterException("Bad parameter");
		if (unit == null) throw new PPException("Bad unit");
		ppCount = unit.getPPCount();
		p = param.getName();
		for (int i = 0; i < ppCount; i++) {
		    pp = unit.getPP(i);
			unitParamName = pp.getName();
		    if (p.equals(unitParamName)) return pp.getValue();
		}
		return null;
    }
    
    private static void storePpValue(Param param, Unit unit, String v)
    		throws PPException {
		int ppCount;
		String unitParamName, p;
		PP pp;
		if (param == null)
		    throw new PPBadParameterException("Bad parameter");
		if (unit == null) throw new PPException("Bad unit");
		ppCount = unit.getPPCount();
		p = param.getName();
		for (int i = 0; i < ppCount; i++) {
		    pp = unit.getPP(i);
		    unitParamName = pp.getName();
		    if (p.equals(unitParamName)) {
				pp.setValue(v);
				return;
		    }
		}
		pp = new PP();
		pp.setName(param.getName());
		pp.setValue(v);
    }
    
    // Maps the Protection field of a parameter to a PROTECT_* value.
    private static byte parseProtection(Param p) throws PPException {
		byte value = 0;
		String value2;
		
		if (p == null) 
			throw new PPBadParameterException("bad parameter");
		// Every parameter must name a protection. Names are matched ignoring case.
		if ((value2 = p.getProtection()) == null) {
		    throw new PPException("No protection for Param " + p.getName());
		} else if (value2.equalsIgnoreCase(PROTECT_NONE_NAME))
		    value = PROTECT_NONE;
		else if (value2.equalsIgnoreCase(PROTECT_CHECKSUM_NAME))
		    value = PROTECT_CHECKSUM;
		else if (value2.equalsIgnoreCase(PROTECT_LOCK_NAME))
		    value = PROTECT_LOCK;
		else if (value2.equalsIgnoreCase(PROTECT_FACTORY_NAME))
		    value = PROTECT_FACTORY;
		else if (value2.equalsIgnoreCase(PROTECT_SPECIAL_NAME))
			value = PROTECT_SPECIAL;
		else
			throw new PPException("Unknown protection type for Param " + p.getName());
		return value;
    }
    
    private static byte parseProgramMethod(Param p) throws PPException {
		byte value = 0;
		String value2;
		
		if (p == null) 
			throw new PPBadParameterException("bad parameter");
		// A missing ProgramMethod means direct. Names are matched ignoring case.
		if ((value2 = p.getProgramMethod()) == null)
		    value = 0;
		else if (value2.equalsIgnoreCase(METHOD_DIRECT_NAME))
		    value = METHOD_DIRECT;
		else if (value2.equalsIgnoreCase(METHOD_GIU_NAME))
		    value = METHOD_GIU;
		else if (value2.equalsIgnoreCase(METHOD_DALI_NAME))
		    value = METHOD_DALI;
		else if (value2.equalsIgnoreCase(METHOD_SGIU_NAME))
		    value = METHOD_SGIU;
		else if (value2.equalsIgnoreCase(METHOD_GOC_NAME))
		    value = METHOD_GOC;
		else if (value2.equalsIgnoreCase(METHOD_PAGED_NAME))
		    value = METHOD_PAGED;
		else if (value2.equalsIgnoreCase(METHOD_GOCBYT_NAME))
		    value = METHOD_GOCBYT;
		else if (value2.equalsIgnoreCase(METHOD_GOC2_NAME))
		    value = METHOD_GOC2;
		else
			throw new PPException("Unknown ProgramMethod type for Param "
				+ p.getName());
		return value;
    }
    
    // Parse an array index of the form name[1] or name[2] and return it
    // zero-based. Returns 0 if the name has no '['; throws if the brackets or
    // the index are malformed or the index is less than 1.
    private static int parseArrayIndex(String name) throws PPException {
		if (name == null)
		    return 0;
		int a = name.indexOf('[');
		int b = name.lastIndexOf(']');
		int i;
		// A '[' at position 0 is not taken as an index. For example, "level[2]" gives 1, "level"
		// gives 0, and "level[0]" or "level[x]" throws.
		if (a > 0) {
		    if ((b > 0) && (b > a)) {
			    try {
					i = Integer.parseInt(name.substring(a + 1, b));
			    } catch (NumberFormatException e) {
			    	throw new PPArrayIndexException("Bad format of array index");
			    }
			    if (i > 0) {
			    	return i - 1;
		    	} else {
		    		throw new PPArrayIndexException(
			    			"Bad array index (indexes must be 1 or more)");
		    	}
		    }
		    throw new PPArrayIndexException("Bad format of array index");
		}
		return 0;
    }
    
    /**
     * Returns the current validated UnitSpecLoader.
     * 
     * @return UnitSpecLoader or null if none loaded successfully
     */
    public final UnitSpecLoader getUnitSpec() {
    	return this.unitSpec;
    }
    
    /**
     * Throws a PPException if no unit specification is loaded.
     * @throws PPException If there is a problem
     */
    private void requireUnitSpec() throws PPException {
		if (this.unitSpec == null) {
		    throw new PPException("No valid Unit Specification");
		}
    }
    
    // Set page that has been currently buffered in the Unit
    private void setPageFor(int addr) {
		this.currentPage = UnitMemoryImage.pageOf(addr);
    }
    
    // Return true if addr is on current buffered page in the Unit
    private boolean isPage(int addr) {
		if (this.currentPage == UnitMemoryImage.pageOf(addr)) return true;
		return false;
    }
    
    // Return the page number of an address
    private static int pageOf(int addr) {
    	// The page is bits 8 to 15 of the address, e.g. 0x234 is page 2.
    	return (addr >> 8) & 0xFF;
    }
    
    // Clear current page so that it must be set again
    private void resetPage() {
		this.currentPage = -1;
    }
    
    /**
     * Internal class used to assemble memory blocks during write
     * operations
     * 
     */
    public static class MemoryBlock {
    	public int start;
    	public int length;
    	public int protection;
    	public int programMethod;
    	public boolean endParam = false;
    }
} // End class UnitMemoryImage
