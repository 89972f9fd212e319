package belvidor.realtime.base24;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.ApplicationVersion;
import belvidor.realtime.sdk.env.LicenseInspector;
import belvidor.realtime.sdk.maintenance.APatch;

/**
 * A report of this version in use.
 *
 */
public class Version extends ApplicationVersion
{
  /**
   * Application name.
   */
  public static String application_name = "Base24";

  /**
   * Version of this package in use.
   */
  public static String version = "v6.1.00.296722-r5.2";

  /**
   * JDK version used.
   */
  public static String jdk_version = "1.5.0_09";

  /**
   * JRE details used.
   */
  public static String[] jdk_details = {
    "Java(TM) 2 Runtime Environment, Standard Edition (build 1.5.0_09-b03)",
    "Java HotSpot(TM) Client VM (build 1.5.0_09-b03, mixed mode, sharing)"
  };

  /**
   * Name of this package.
   */
  public static String package_name = "belvidor.realtime.base24";

  
  /**
   * Register the patches available.
   */
  static
  {
    try
    {
      APatch.registerPatches(package_name);
    }
    catch (Throwable t)
    { /* do nothing */
    }
  }

  /**
   * Default Constructor
   */
  public Version()
  {
    super(version);
  }

  /**
   * Return the name of the application.
   */
  public String getApplicationName()
  {
    return application_name;
  }

  /**
   * Return this version details string.
   */
  public String getVersion()
  {
    return version;
  }

  /**
   * Return the JDK version used to build this version.
   */
  public String getJdkVersion()
  {
    return jdk_version;
  }

  /**
   * Return the JRE details used to build this version.
   */
  public String[] getJdkDetails()
  {
    return jdk_details;
  }

  /**
   * Return the package name used for this version.
   */
  public String getPackageName()
  {
    return package_name;
  }

  /**
   * Main method echoes this version and patches file content.
   *
   * @param args supports the parameters: [-verbose]
   */
  public static void main(String[] args)
  {
    boolean verbose = false;

    // process arguments.
    //
    if (args.length > 0)
    {
      if (args[0].equalsIgnoreCase("-verbose"))
      {
        verbose = true;
      }
      else if (args[0].equalsIgnoreCase("-help"))
      {
        System.out.println("Optional Parameters:");
        System.out.println(" -verbose: prints out verbose patch validation results");
      }
    }


    System.out.println(application_name + " " + new Version().getDisplayString());
    System.out.println("(" + version + ")");
    System.out.println("");    
    System.out.println("   Tools used to build this version of Belvidor:");
    System.out.println("");    
    System.out.println("     Java JDK Version " + jdk_version);
    for (int i = 0; i < jdk_details.length; i++)
    {
      System.out.println("     " + jdk_details[i]);
    }


    if (LicenseInspector.isLicenseCheckingEnabled() == true)
    {
      String license_details = AVersion.getLicenseDetails();
               
      if (license_details != null)
      {
        System.out.println();
        System.out.println("   Belvidor License Details:\n");
        System.out.println(license_details);
      }
    }

    try
    {
      APatch.validatePackagePatches(package_name, verbose);
    }
    catch (Throwable e)
    {
      System.out.println("Unable to validate installed patches (" + e + ")");
      System.out.println("Please ensure that the maintenance directory exists.");
    }

  }

  /**
   * Returns the list of patches defined for this package.
   *
   * @return APatch[] the list of installed patches.
   */
  public static APatch[] getPatches()
  {
    return APatch.getPatches(package_name);
  }
}
