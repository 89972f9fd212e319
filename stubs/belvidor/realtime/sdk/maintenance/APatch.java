// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.maintenance;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A patch of a package. A package's patches are the classes Patch001, Patch002, ... in it (up to
 * the first number missing); each checks, in doValidation, that the files it installed are in
 * place and not older than its date.
 */
public abstract class APatch
{
	private static final Map<String, List<APatch>> registered_patches = new HashMap<String, List<APatch>>();

	private static final Pattern ENV_REFERENCE = Pattern.compile("%([^%]+)%");

	/**
	 * Finds and registers the patches of the package.
	 */
	public static synchronized void registerPatches(String package_name)
	{
		List<APatch> patches = new ArrayList<APatch>();
		for (int number = 1; number <= 999; number++)
		{
			Class<?> patch_class;
			try
			{
				patch_class = Class.forName(package_name + ".Patch" + String.format("%03d", number));
			}
			catch (ClassNotFoundException e)
			{
				break;
			}
			try
			{
				patches.add((APatch)patch_class.getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("Cannot make patch " + patch_class.getName(), e);
			}
		}
		registered_patches.put(package_name, patches);
	}

	/**
	 * The registered patches of the package (none if it has not been registered).
	 */
	public static synchronized APatch[] getPatches(String package_name)
	{
		List<APatch> patches = registered_patches.get(package_name);
		return patches == null ? new APatch[0] : patches.toArray(new APatch[patches.size()]);
	}

	/**
	 * Validates each registered patch of the package and prints the result on standard output:
	 * the files missing or older than their date and, when verbose, every file.
	 */
	public static void validatePackagePatches(String package_name, boolean verbose)
	{
		APatch[] patches = getPatches(package_name);
		if (patches.length == 0)
		{
			System.out.println("No patches registered for " + package_name);
			return;
		}
		for (APatch patch : patches)
		{
			PatchStatus status = patch.doValidation();
			System.out.println();
			System.out.println("Patch " + patch.getVersionString() + ": " + patch.getDescription());
			for (PatchStatus.FileResult result : status.results)
			{
				if (result.state == PatchStatus.State.MISSING)
					System.out.println("  missing: " + result.file_name);
				else if (result.state == PatchStatus.State.OLDER)
					System.out.println("  older than " + result.date + " (" + result.file_date + "): "
							+ result.file_name);
				else if (verbose)
					System.out.println("  good: " + result.file_name);
			}
			int missing = status.count(PatchStatus.State.MISSING);
			int older = status.count(PatchStatus.State.OLDER);
			int good = status.count(PatchStatus.State.GOOD);
			if (missing == 0 && older == 0)
				System.out.println("  Installed correctly (" + good + " files good)");
			else
				System.out.println("  NOT installed correctly: " + missing + " missing, " + older + " older, " + good
						+ " good");
		}
	}

	/**
	 * Checks one file: %NAME% parts are taken from the environment and backslashes are path
	 * separators. The file is missing, older than the date (yyyy/MM/dd, local time), or good.
	 */
	protected void checkFileDate(String file_name, String date, PatchStatus status)
	{
		Matcher matcher = ENV_REFERENCE.matcher(file_name);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find())
		{
			String value = System.getenv(matcher.group(1));
			if (value == null)
				throw new IllegalStateException("Environment variable " + matcher.group(1) + " is not set");
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(resolved);
		String path = resolved.toString().replace('\\', File.separatorChar);

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		format.setLenient(false);
		Date required;
		try
		{
			required = format.parse(date);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Bad date '" + date + "' for " + file_name, e);
		}

		File file = new File(path);
		if (!file.isFile())
			status.results.add(new PatchStatus.FileResult(path, date, null, PatchStatus.State.MISSING));
		else if (file.lastModified() < required.getTime())
			status.results.add(new PatchStatus.FileResult(path, date, format.format(new Date(file.lastModified())),
					PatchStatus.State.OLDER));
		else
			status.results.add(new PatchStatus.FileResult(path, date, null, PatchStatus.State.GOOD));
	}

	protected abstract PatchStatus doValidation();

	protected abstract String getDescription();

	protected abstract String getVersionString();
}
