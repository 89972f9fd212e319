// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls:
// the installer's part in showing the selection screen, and no more.
package belvidor.realtime.sdk.installfw;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import belvidor.realtime.base24.Base24SelectionScreen;

/**
 * Shows Base24SelectionScreen in a window as the installer does. When the window closes
 * (Finish, or the window's close box) the screen completes and the stored property is printed.
 */
public class InstallerExample
{
	/**
	 * Opens the window and waits until it is closed.
	 * @param args not used
	 * @throws Exception when the screen cannot be set up
	 */
	public static void main(String[] args) throws Exception
	{
		Base24SelectionScreen screen = new Base24SelectionScreen();
		screen.setProperty("base24.type");
		screen.init();

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText(screen.getTitle());
		shell.setLayout(new GridLayout());
		Label title = new Label(shell, SWT.NONE);
		title.setText(screen.getTitle());
		title.setFont(JFaceResources.getBannerFont());
		Label message = new Label(shell, SWT.NONE);
		message.setText(screen.getMessage());
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL)
			.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		screen.createContent(shell);
		Button finish = new Button(shell, SWT.PUSH);
		finish.setText("Finish");
		finish.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));
		finish.addListener(SWT.Selection, event -> shell.close());
		shell.addListener(SWT.Close, event ->
		{
			screen.complete();
			System.out.println(screen.getProperty() + "="
				+ screen.getProject().getProperty(screen.getProperty()));
		});

		shell.pack();
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
