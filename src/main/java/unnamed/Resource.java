package unnamed;

/**
 * Created on first use by LazyHolder; it carries nothing of its own.
 */
public final class Resource {
}
