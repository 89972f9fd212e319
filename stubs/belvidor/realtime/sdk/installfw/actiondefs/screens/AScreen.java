// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.apache.tools.ant.Project;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * A screen of the installer: a JFace dialog page, which gives the dialog units, the title and
 * the message. The choices the screen makes go into the install project's properties (an Ant
 * project).
 */
public abstract class AScreen extends DialogPage
{
	private final Project project = new Project();

	/**
	 * Makes the screen.
	 */
	protected AScreen()
	{
		super();
	}

	/**
	 * Returns the install project that holds the properties.
	 * @return Project
	 */
	public Project getProject()
	{
		return project;
	}

	/**
	 * Builds the page from the screen's content.
	 */
	public void createControl(Composite parent)
	{
		setControl(createContent(parent));
	}

	/**
	 * Creates the screen's widgets in the parent.
	 * @param parent the composite of the installer window
	 * @return the top control of the screen
	 */
	public abstract Control createContent(Composite parent);

	/**
	 * Stores the screen's choices in the project when the screen is left.
	 * @return true when the installer may go on
	 */
	public abstract boolean complete();

	/**
	 * Runs the screen without a user.
	 * @return true when the screen handled the unattended install
	 */
	public abstract boolean handleUnattended();

	/**
	 * Prepares the screen before its content is created.
	 * @throws InstallException when the screen is not set up right
	 */
	public abstract void init() throws InstallException;

	/**
	 * Called each time the installer shows the screen.
	 * @throws InstallException when the screen cannot be shown
	 */
	public abstract void show() throws InstallException;
}
