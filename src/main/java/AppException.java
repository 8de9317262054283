/**
 * Base class for application specific exceptions.
 */
public class AppException extends RuntimeException {

    /**
     * Creates an instance of the AppException with a null description.
     */
    public AppException() {
        // The detail message stays null, so getMessage() returns null for this form.
        super();
    }

    /**
     * Creates an instance of the AppException with a specified description.
     *
     * @param descr A description of the exception.
     */
    public AppException(String descr) {
        super(descr);
    }
}
