package unnamed;

/**
 * An exception type that carries only an optional message.
 */
public final class TextItem extends GameException
{
    public TextItem() {
    }
    
    public TextItem(final String s) {
        super(s);
    }
}
