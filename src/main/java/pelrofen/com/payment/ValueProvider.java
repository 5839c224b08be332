/*
 * Supplies a single string value on demand.
 */
package pelrofen.com.payment;

public interface ValueProvider{
	public String getValue();
}
