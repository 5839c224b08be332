/*
 * Declares one method that returns a code as a string.
 */
package pelrofen.com.payment;

public interface CodeProvider {
    String getCode();
}
