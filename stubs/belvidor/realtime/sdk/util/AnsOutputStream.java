// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An output stream that collects text (one byte per character); toString() gives the text.
 */
public class AnsOutputStream extends ByteArrayOutputStream
{
	public AnsOutputStream(int initial_size)
	{
		super(initial_size);
	}

	@Override
	public synchronized String toString()
	{
		return toString(StandardCharsets.ISO_8859_1);
	}
}
