/*
 * Plain holder of port counts, device details and revisions, with a multi-line toString and a
 * field-by-field clone.
 */
package unnamed;

final public class PortDriverInfo implements Cloneable {
//fields
  public int serialCount;
  public int parallelCount;
  public String deviceType;
  public String deviceName;
  public String revision;
  public String driverRevision;

  public final String toString(){
    return new StringBuffer()
      .append("Serial count: ").append(serialCount)
      .append(", Parallel count: ").append(parallelCount)
      .append(",\nDevice: ").append(deviceType).append(" ").append(deviceName)
      .append(", Revision: ").append(revision).append(",\nDriver revision: ")
      .append(driverRevision).toString();
  }
  /**
   * Object.clone copies the fields, so the strings are shared with the original. Because the class
   * implements Cloneable, the catch branch does not normally run; if it did, it prints the
   * exception and returns null.
   */
  public final Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      System.out.println(new StringBuffer().append("PortDriverInfo: ").append(e).toString());
      return null;
    }
  }
}
