/*
 * Callback that receives difference records one at a time, one per call to accept.
 */
package unnamed;

/**
 * Receives the differences found between a tag database and the networks it describes.
 */
public interface SpecListener {
    void accept(DifferenceRecord record);
}
