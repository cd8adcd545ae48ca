/*
 * Declares an empty public utility class with no state or behavior.
 */
package lt.selmera.util;

public class StringUtils {

}
