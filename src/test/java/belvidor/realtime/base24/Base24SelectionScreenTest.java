/*
 * Opens Base24SelectionScreen in a real SWT window and checks it through its widget tree.
 * openScreen names the target property, calls init, builds the content in a new Shell and pumps
 * events. The tests then read the label and radio buttons straight from the content composite and
 * check what complete writes into the project property. click posts real mouse events through the
 * Display, and dispatch keeps the event loop turning until they take effect.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;

/**
 * The installer selection screen in a real window (the tests need an X display: run them under
 * xvfb-run).
 */
class Base24SelectionScreenTest
{
	/**
	 * Set only by openScreen. It stays null in initWithoutPropertyFails, which opens no window,
	 * hence the null check before disposal.
	 */
	private Shell shell;

	@AfterEach
	void closeWindow()
	{
		if (shell != null)
			shell.dispose();
	}

	@Test
	void opensWithTitleMessageDescriptionAndBemSelected() throws Exception
	{
		Base24SelectionScreen screen = openScreen();

		assertEquals("Base24 Interface Selection", screen.getTitle());
		assertEquals("Please select the Base24 interface you wish to use.", screen.getMessage());
		assertTrue(shell.isVisible());
		List<String> labels = new ArrayList<>();
		for (Control control : content().getChildren())
		{
			if (control instanceof Label)
				labels.add(((Label) control).getText());
		}
		assertEquals(List.of("Select one of the installation interfaces listed below:"), labels);
		Button[] radios = radioButtons();
		// Exactly two radio buttons, in child order Bem then BicIso; the index-based checks in the
		// other test rely on this order.
		assertEquals(2, radios.length);
		assertEquals("Bem - Installs the Base24 Bem interface", radios[0].getText());
		assertEquals("BicIso - Installs the Base24 BicIso interface", radios[1].getText());
		assertArrayEquals(new boolean[] { true, false },
			new boolean[] { radios[0].getSelection(), radios[1].getSelection() });
	}

	@Test
	void completeStoresTheChosenInterface() throws Exception
	{
		Base24SelectionScreen screen = openScreen();
		Button[] radios = radioButtons();

		// The choice goes to the property that the installer named.
		assertTrue(screen.complete());
		assertEquals("bem", screen.getProject().getProperty("base24.interface"));

		// A real mouse click, unlike setSelection, runs SWT's radio group handling, so Bem is
		// deselected as BicIso is selected.
		click(radios[1]);
		assertTrue(!radios[0].getSelection() && radios[1].getSelection(), "BicIso chosen");
		assertTrue(screen.complete());
		assertEquals("biciso", screen.getProject().getProperty("base24.interface"));

		// With neither button selected the screen falls back to bem.
		radios[1].setSelection(false);
		assertTrue(screen.complete());
		assertEquals("bem", screen.getProject().getProperty("base24.interface"));
	}

	@Test
	void initWithoutPropertyFails()
	{
		// init refuses to run before setProperty has named the property.
		assertThrows(AttributeNotSetException.class, () -> new Base24SelectionScreen().init());
	}

	private Base24SelectionScreen openScreen() throws Exception
	{
		Base24SelectionScreen screen = new Base24SelectionScreen();
		screen.setProperty("base24.interface");
		screen.init();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		screen.createContent(shell);
		shell.pack();
		shell.open();
		// Gives the window 300 ms of event processing to open and lay out before the widgets are
		// inspected.
		dispatch(300);
		return screen;
	}

	private Composite content()
	{
		// With FillLayout the shell's only child is the composite that createContent added.
		return (Composite) shell.getChildren()[0];
	}

	private Button[] radioButtons()
	{
		List<Button> radios = new ArrayList<>();
		for (Control control : content().getChildren())
		{
			// SWT uses one Button class for push, check and radio buttons, so the RADIO style bit
			// picks out the radios.
			if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0)
				radios.add((Button) control);
		}
		return radios.toArray(new Button[0]);
	}

	/**
	 * Clicks the button with the mouse, as a user does, and waits until it is selected.
	 */
	private void click(Button button)
	{
		Display display = button.getDisplay();
		// Display.post takes display coordinates, so the button's bounds are mapped from its
		// parent's coordinates. A null target means the display.
		Rectangle bounds = display.map(button.getParent(), null, button.getBounds());
		Event event = new Event();
		event.type = SWT.MouseMove;
		// Aims at the button's centre; for example, x 100 and width 80 give x 140.
		event.x = bounds.x + bounds.width / 2;
		event.y = bounds.y + bounds.height / 2;
		display.post(event);
		event.type = SWT.MouseDown;
		event.button = 1;
		display.post(event);
		event.type = SWT.MouseUp;
		display.post(event);
		// Polls in 20 ms slices for up to 5 s, because posted events are only handled as the loop
		// dispatches them.
		long end = System.currentTimeMillis() + 5000;
		while (!button.getSelection() && System.currentTimeMillis() < end)
			dispatch(20);
	}

	private static void dispatch(long millis)
	{
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			// Drains every queued event; readAndDispatch returns false once the queue is empty.
			while (display.readAndDispatch())
			{
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag and stops waiting early.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
