package unnamed;

public final class LazyHolder
  implements Node
{
  public Node delegate;
  private Resource resource;

  /**
   * Creates the Resource on first use and returns the same one afterwards.
   */
  public final Resource getResource()
  {
    if (this.resource == null) {
      this.resource = new Resource();
    }
    return this.resource;
  }
}
