// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.installfw.core;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;

/**
 * A screen was started without an attribute that it needs.
 */
public class AttributeNotSetException extends InstallException
{
	/**
	 * Makes the exception for an attribute of a screen.
	 * @param screen the screen that lacks the attribute
	 * @param attribute_name the attribute that is not set
	 */
	public AttributeNotSetException(AScreen screen, String attribute_name)
	{
		super("Attribute '" + attribute_name + "' is not set on screen "
			+ screen.getClass().getName());
	}
}
