package unnamed;

/**
 * Thrown when cipher text is not valid, such as a corrupted pad; the message may be omitted.
 */
public final class InvalidCipherTextException extends GameException
{
    /**
     * Leaves the message unset, for failures that need no text.
     */
    public InvalidCipherTextException() {
    }
    
    public InvalidCipherTextException(final String s) {
        super(s);
    }
}
