package unnamed;

/**
 * Marker type with no members; a cipher takes one in init.
 */
public interface CipherParameters {
}
