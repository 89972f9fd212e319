// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the process-wide crypto configuration. Its keys are read once, from the settings file
 * that the system property belvidor.realtime.sdk.crypto.config or the environment variable
 * BASE24_CRYPTO_CONFIG names, else from the file that ships with the stand-in
 * (belvidor/realtime/sdk/crypto/crypto.properties on the class path). The file's layout is
 * described in that file.
 */
public class CryptoManager
{
	/** The system property that names the crypto settings file. */
	public static final String CONFIG_PROPERTY = "belvidor.realtime.sdk.crypto.config";

	/** The environment variable that names the crypto settings file. */
	public static final String CONFIG_ENV = "BASE24_CRYPTO_CONFIG";

	private static CryptoCfgManager configuration;

	/**
	 * Returns the process-wide crypto configuration, reading it on the first call.
	 * @throws IllegalStateException the settings file cannot be read or holds a bad key
	 */
	public static synchronized CryptoCfgManager getStaticConfiguration()
	{
		if (configuration == null)
		{
			Properties settings = new Properties();
			String file = System.getProperty(CONFIG_PROPERTY, System.getenv(CONFIG_ENV));
			try (InputStream in = file != null ? new FileInputStream(file)
					: CryptoManager.class.getResourceAsStream("crypto.properties"))
			{
				if (in != null)
				{
					settings.load(in);
				} else
				{
					System.err.println("crypto settings: crypto.properties is not on the class path; no keys");
				}
				configuration = new CryptoCfgManager(settings);
			} catch (IOException | XCrypto e)
			{
				throw new IllegalStateException("crypto settings " + (file != null ? file
						: "crypto.properties") + ": " + e.getMessage(), e);
			}
		}
		return configuration;
	}
}
