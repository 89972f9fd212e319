// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * A message that travels over an interchange link (the driver builds one from the bytes it
 * receives).
 */
public interface IMessage
{
}
