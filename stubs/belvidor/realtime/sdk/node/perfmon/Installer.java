// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node.perfmon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The stand-in performance monitor: a component is registered by a file
 * &lt;component&gt;.properties in the folder named by the system property
 * belvidor.realtime.sdk.perfmon.dir (default: belvidor-perfmon in the temporary folder).
 */
public class Installer
{
	/**
	 * The system property that names the folder of registrations.
	 */
	public static final String DIR_PROPERTY = "belvidor.realtime.sdk.perfmon.dir";

	/**
	 * Registers the component with its task type and counter definitions (may be null), and says
	 * so on standard output.
	 */
	public static void install(String component, String task_type, String perf_defns)
	{
		File registration = getRegistration(component);
		registration.getParentFile().mkdirs();
		Properties properties = new Properties();
		properties.setProperty("component", component);
		properties.setProperty("task_type", task_type);
		if (perf_defns != null)
			properties.setProperty("perf_defns", perf_defns);
		try (OutputStream out = new FileOutputStream(registration))
		{
			properties.store(out, "Performance monitor registration");
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot write " + registration, e);
		}
		System.out.println("Installed performance monitoring for " + component + " (task type " + task_type
				+ ") in " + registration);
	}

	/**
	 * Removes the component's registration, and says what it did on standard output.
	 */
	public static void uninstall(String component)
	{
		File registration = getRegistration(component);
		if (!registration.exists())
		{
			System.out.println("Performance monitoring for " + component + " is not installed (no " + registration
					+ ")");
			return;
		}
		if (!registration.delete())
			throw new UncheckedIOException(new IOException("Cannot delete " + registration));
		System.out.println("Uninstalled performance monitoring for " + component + " (removed " + registration
				+ ")");
	}

	private static File getRegistration(String component)
	{
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null || dir.isEmpty())
			dir = new File(System.getProperty("java.io.tmpdir"), "belvidor-perfmon").getPath();
		return new File(dir, component + ".properties");
	}
}
