/*
 * Mutable record of one catalog entry, filled in field by field by its users. The version strings
 * bound the firmware range, and clazz with constructor gives the device class to build.
 */
package unnamed;

import java.lang.reflect.Constructor;

/**
 * One entry of the unit catalog: a unit type and firmware version range, the device class (and
 * its catalog constructor) that stands for it, its counts and its unit specification file.
 */
public final class UnitSpec {
    public String unitType;
    public String minVersion;
    public String maxVersion;
    public String className;
    public String unitSpecName;
    public String catalogNumber;
    public String description;
    public int inputCount;
    public int outputCount;
    public int groupCount;
    public Class clazz;
    public Constructor constructor;
}
