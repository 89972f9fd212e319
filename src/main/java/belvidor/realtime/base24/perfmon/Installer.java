/*
 * Command-line tool that installs or uninstalls performance monitoring for the Base24 component,
 * handing the work to the SDK installer chosen by the first argument.
 */
package belvidor.realtime.base24.perfmon;

public class Installer
{	

	private static final String COMPONENT_NAME = "Base24";
	private static final String TASK_TYPE = "Interchange";
	private static final String PERF_DEFNS = null;

	private static void showUsage (String err)
	{
		System.out.println (err);
		System.out.println ();
		System.out.println ("Usage: Installer <-install|-uninstall>");
	}

	public static void main (String[] args)
	{
		// With no argument, it prints usage and exits with -1 before args[0] is read, which would
		// otherwise throw.
		if(args == null || args.length < 1)
		{
			showUsage ("Insufficient arguments");
			System.exit(-1);
		}

		String sw = args[0];
		// Switches match case-insensitively, so "-INSTALL" also works.
		if(sw.equalsIgnoreCase("-install"))
			belvidor.realtime.sdk.node.perfmon.Installer.install(COMPONENT_NAME, TASK_TYPE, PERF_DEFNS);
		
		else if(sw.equalsIgnoreCase("-uninstall"))
			belvidor.realtime.sdk.node.perfmon.Installer.uninstall(COMPONENT_NAME);

		else
			showUsage ("Unknown switch '" + sw + "'");
	}
}
