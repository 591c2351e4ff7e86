package common;

/**
 * A bad command line.
 */
public class OptionException extends Exception {
    public OptionException(String message) {
        super(message);
    }
}
