package norvora.util.exception;

/**
 * A checked exception raised when the application cannot complete a request, such as reading a
 * rule set that is not in the store.
 */
public class AppException extends Exception {

  /**
   * @param message - what went wrong
   */
  public AppException(final String message) {
    super(message);
  }
}
