/*
 * Drives Installer in-process, calling main with System.out captured, and as its own JVM where the
 * exit status is checked. The install test points the registration folder at a temporary directory
 * through a system property. It checks the Base24.properties file that -INSTALL writes and that
 * -uninstall deletes, with the switches given in different cases. An unknown switch and a missing
 * one must each print the usage.
 */
package belvidor.realtime.base24.perfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Installs and uninstalls the Base24 performance counters in a folder of the test's own.
 */
class InstallerTest
{
	private static final String DIR_PROPERTY = "belvidor.realtime.sdk.perfmon.dir";

	@TempDir
	Path perfmon_dir;

	@AfterEach
	void clearDir()
	{
		// System properties are process-wide, so the property is cleared after each test to keep
		// later tests from using a temp folder that has been removed.
		System.clearProperty(DIR_PROPERTY);
	}

	@Test
	void installRegistersBase24AndUninstallRemovesIt() throws Exception
	{
		System.setProperty(DIR_PROPERTY, perfmon_dir.toString());
		Path registration = perfmon_dir.resolve("Base24.properties");

		String out = run("-INSTALL");
		assertTrue(out.startsWith("Installed performance monitoring for Base24 (task type Interchange)"), out);
		String text = Files.readString(registration);
		assertTrue(text.contains("component=Base24") && text.contains("task_type=Interchange"), text);

		out = run("-uninstall");
		assertTrue(out.startsWith("Uninstalled performance monitoring for Base24"), out);
		assertFalse(Files.exists(registration));
	}

	@Test
	void unknownSwitchPrintsTheUsage() throws Exception
	{
		assertEquals("Unknown switch '-remove'\n\nUsage: Installer <-install|-uninstall>\n", run("-remove"));
	}

	@Test
	void noSwitchPrintsTheUsageAndExitsWithMinusOne() throws Exception
	{
		Process process = new ProcessBuilder(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Installer.class.getName())
				.redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// An exit status of -1 reads as 255 on platforms that keep only its low eight bits.
		assertEquals(255, process.waitFor());
		assertEquals("Insufficient arguments\n\nUsage: Installer <-install|-uninstall>\n", out);
	}

	private static String run(String... args)
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes sure everything main prints reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try
		{
			Installer.main(args);
		}
		finally
		{
			// Restored in finally so a main that throws does not leave System.out captured for the
			// rest of the run.
			System.setOut(stdout);
		}
		return out.toString();
	}
}
