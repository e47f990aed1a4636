package ucux.lib;

/** An error whose message is meant for the user. */
public class UxException extends Exception {
    public UxException(String message) {
        super(message);
    }
}
