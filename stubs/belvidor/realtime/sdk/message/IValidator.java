// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * Checks that a field holds only the characters of its class (n, an, ans, ...).
 */
public interface IValidator
{
	/**
	 * Whether every byte of the field belongs to the character class.
	 */
	public boolean isValid(Field field);

	/**
	 * The name of the character class, e.g. "ans".
	 */
	public String describe();
}
