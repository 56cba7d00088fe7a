package unnamed;

/**
 * Marker type with no members; implementers are linked through Node fields.
 */
public interface Node {
}
