package unnamed;

/**
 * List node that carries a byte payload and a link to the next node.
 */
public final class Envelope implements Node {
  public byte[] payload;
  public Node link;
}
