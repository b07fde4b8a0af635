/*
 * Passes a format string and its arguments straight to String.format.
 */
package flipboard.toolbox;

public final class Format {
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
