/*
 * Install-wizard screen that lets the user pick one of two Base24 interfaces and records the
 * choice as a project property. The caller sets the property name, init() checks it and sets the
 * title and message, and createContent() builds a grid with a label, spacers and two radio
 * buttons. complete() then reads the buttons and writes "bem" or "biciso" under the property, so
 * createContent() must run before complete(). show() only records that it has been called.
 */
package belvidor.realtime.base24;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Install screen for choosing which Base24 interface to install.
 */
public class Base24SelectionScreen extends AScreen
{
  // Private
  private String property = null;
  /**
   * Last value written by complete(), either "bem" or "biciso"; it is otherwise unused within this
   * class.
   */
  private String bembico  = null;

  /**
   * Both stay null until createContent() runs, and complete() reads them without a null check.
   */
  private Button radio_button1 = null;
  private Button radio_button2 = null;

  /**
   * This flag indicates whether this screen has already been shown.
   */
  private boolean shown = false;

  /*----------------*
   *  CONSTRUCTORS  *
   *----------------*/

  /**
   * Standard no-args constructor.
   */
  public Base24SelectionScreen()
  {
    super();
  }

  /*-----------------------*
   *  PROPERTY ACCESSORS   *
   *-----------------------*/

  /**
   * Returns the property in which the selected interface will be stored.
   * @return String
   */
  public String getProperty()
  {
    return property;
  }

  /**
   * Set the property in which the selected interface will be stored.
   * @param property
   */
  public void setProperty(String property)
  {
    // init() throws AttributeNotSetException while this is null, so it has to be set before
    // init().
    this.property = property;
  }

  /*---------------------*
   *  ABSTRACT METHODS   *
   *---------------------*/

  public Control createContent(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());
    
    // Must come before the convert*DLUsToPixels calls below, since those conversions rely on the
    // font metrics initialised here.
    initializeDialogUnits(parent);
    
    GridLayout grid_layout = new GridLayout();
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(4);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(7);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(7);
    composite.setLayout(grid_layout);
    composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

    Label description = new Label(composite, SWT.NONE);
    description.setText("Select one of the installation interfaces listed below:");
    description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
    
    // Empty composite whose 5-pixel height hint opens a small vertical gap between the description
    // and the first radio button.
    Composite spacer1 = new Composite(composite, SWT.NONE);
    GridData spacer_data1 = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
    spacer_data1.heightHint = 5;
    spacer1.setLayoutData(spacer_data1);    

    // Layout data for the radio buttons: a 25-pixel left indent and a vertical span of 2.
    GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2);
    radio_data.horizontalIndent = 25;
    radio_data.verticalIndent   = 1;
    
    radio_button1 = new Button(composite, SWT.RADIO);
    // Preselects Bem, so a user who just continues gets "bem".
    radio_button1.setSelection(true);
    radio_button1.setText("Bem - Installs the Base24 Bem interface");
    radio_button1.setFont(JFaceResources.getFontRegistry().getBold(
        JFaceResources.DEFAULT_FONT));
    radio_button1.setLayoutData(radio_data);
    
    Composite spacer = new Composite(composite, SWT.NONE);
    GridData spacer_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
    
    spacer_data.heightHint = 5;
    spacer.setLayoutData(spacer_data);
    
    radio_button2 = new Button(composite, SWT.RADIO);
    radio_button2.setText("BicIso - Installs the Base24 BicIso interface");
    radio_button2.setFont(JFaceResources.getFontRegistry().getBold(
        JFaceResources.DEFAULT_FONT));
    // Gets its own copy, since an SWT layout data object must not be shared between two controls.
    radio_button2.setLayoutData(GridDataFactory.copyData(radio_data));

    return composite;
  }

  public boolean complete()
  {
    // The choice is stored under "base24.type" only when no property name was set.
    if (property == null)
      setProperty("base24.type");
  
    // If neither button is selected, the final branch still stores "bem", so the property is
    // always written and complete() always returns true.
    if(radio_button1.getSelection()){
        bembico = "bem";
        this.getProject().setProperty(property, bembico);
    }else if(radio_button2.getSelection()){
        bembico = "biciso";
        this.getProject().setProperty(property, bembico);
    }else{
        bembico = "bem";
        this.getProject().setProperty(property, bembico);
    }
    return true;
  }

  public boolean handleUnattended()
  {
    return false;
  }

  public void init() throws InstallException
  {
    // Enforces that setProperty() was called before init().
    if (property == null)
      throw new AttributeNotSetException(this, "property");

    setTitle("Base24 Interface Selection");
    setMessage("Please select the Base24 interface you wish to use.");
  }

  public void show() throws InstallException
  {
    // The first call only sets the flag; later calls return at once.
    if (shown) return;  // Display this screen once only
    
    shown = true;
  }  

}
