/**
 * Unchecked because AppException extends RuntimeException, so no throws clause is needed.
 */
public final class ValidationException extends AppException {

    /**
     * Creates an instance of the ValidationException with a null description.
     */
    public ValidationException() {
        super();
    }

    /**
     * Creates an instance of the ValidationException with a specified description.
     *
     * @param descr A description of the exception.
     */
    public ValidationException(String descr) {
        super(descr);
    }
}
