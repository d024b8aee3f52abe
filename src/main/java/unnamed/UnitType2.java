/*
 * Pairs a catalog number with its description for listing.
 */
package unnamed;

/**
 * A catalog number and its description, as PP GET_CATALOG_NUMBERS lists them.
 */
public final class UnitType2 {
    public String catalogNumber;
    public String description;

    public UnitType2(String catalogNumber, String description) {
        this.catalogNumber = catalogNumber;
        this.description = description;
    }

    public String toString() {
        // A null description leaves just the catalog number; otherwise a single space joins the
        // two.
        return description == null ? catalogNumber : catalogNumber + " " + description;
    }
}
