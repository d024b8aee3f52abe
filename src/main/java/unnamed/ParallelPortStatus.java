/*
 * Holds three parallel-port status flags, all false at construction, with a text form and a copy
 * form.
 */
package unnamed;

public final class ParallelPortStatus extends BaseSerialStatus
        implements Cloneable
{
    public boolean paperEmpty;
    public boolean error;
    public boolean selected;
    
    public ParallelPortStatus() {
        selected = false;
        error = false;
        paperEmpty = false;
    }
    
    /**
     * With the defaults this prints Paper Empty=No, Error=No, Selected=No.
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Paper Empty=").append(paperEmpty ? "Yes" : "No");
        sb.append(", Error=").append(error ? "Yes" : "No");
        sb.append(", Selected=").append(selected ? "Yes" : "No");
        return sb.toString();
    }
    
    /**
     * If super.clone throws CloneNotSupportedException, the exception is printed and null is
     * returned.
     */
    public final Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        }
        catch (CloneNotSupportedException ex) {
            System.out.println("ParallelPortStatus: " + ex);
        }
        return clone;
    }
}
