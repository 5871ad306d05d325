package norvora.util.exception;

/**
 * A checked exception that carries information for the user rather than a failure of the
 * application.
 */
public class InformationalException extends Exception {
}
