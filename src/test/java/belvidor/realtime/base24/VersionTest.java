package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Version as its own program, with the install folder variable that Patch001's file names
 * start with set to a folder where it finds one file new enough, one older than its date and the
 * rest missing. The variable's name is read from the report of a run without it.
 */
class VersionTest
{
	@TempDir
	Path install_dir;

	@Test
	void verboseReportsNameVersionToolsAndEveryPatchFile() throws Exception
	{
		Path dll = Files.createDirectories(install_dir.resolve("base24/bin")).resolve("messages.dll");
		Files.createFile(dll);
		Path help = Files.createDirectories(install_dir.resolve("base24/doc")).resolve("ug_base24.CHM");
		Files.createFile(help);
		help.toFile().setLastModified(java.sql.Timestamp.valueOf("2010-06-14 23:00:00").getTime());

		String out = run(install_dir.toString(), "-Verbose");

		assertTrue(out.startsWith("Base24 version v6.1.00.296722-r5.2"), out);
		assertTrue(out.contains("(v6.1.00.296722-r5.2)"), out);
		assertTrue(out.contains("     Java JDK Version 1.5.0_09"), out);
		assertFalse(out.contains("Optional Parameters:"), out);
		assertFalse(out.contains("License"), out);
		assertTrue(out.contains("Patch v6.1.00.001.325766: D106-12-001384"), out);
		assertTrue(out.contains("  good: " + dll), out);
		assertTrue(out.contains("  older than 2010/06/15 (2010/06/14): " + help), out);
		assertTrue(out.contains("  missing: " + install_dir + "/base24/java/classes/"), out);
		assertTrue(out.contains("/realtime/base24/Patch001.class\n"), out);
		assertTrue(out.contains("NOT installed correctly: 19 missing, 1 older, 1 good"), out);
	}

	@Test
	void helpListsTheOptionAndGoesOnWithoutListingGoodFiles() throws Exception
	{
		Path dll = Files.createDirectories(install_dir.resolve("base24/bin")).resolve("messages.dll");
		Files.createFile(dll);

		String out = run(install_dir.toString(), "-help");

		assertTrue(out.startsWith("Optional Parameters:\n -verbose: prints out verbose patch validation results\n"
				+ "Base24 version"), out);
		assertFalse(out.contains("good:"), out);
		assertTrue(out.contains("NOT installed correctly: 20 missing, 0 older, 1 good"), out);
	}

	@Test
	void missingEnvironmentVariableStopsTheValidation() throws Exception
	{
		String out = run(null);

		assertTrue(out.endsWith("Unable to validate installed patches (java.lang.IllegalStateException: "
				+ "Environment variable " + installDirVariable() + " is not set)\n"
				+ "Please ensure that the maintenance directory exists.\n"), out);
	}

	/**
	 * The name of the environment variable that the patch file names start with, as the report
	 * of a run without it names it.
	 */
	private static String installDirVariable() throws Exception
	{
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("Environment variable (\\w+) is not set")
				.matcher(run(null));
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	/**
	 * Runs Version in a new JVM with the install folder variable set to the folder (unset when null) and returns
	 * its standard output.
	 */
	private static String run(String install_dir, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(List.of(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Version.class.getName()));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		Map<String, String> env = builder.environment();
		if (install_dir != null)
			env.put(installDirVariable(), install_dir);
		Process process = builder.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		return out;
	}
}
