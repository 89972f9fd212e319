package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.AActiveActiveSignOnMsgHandler;
import belvidor.realtime.sdk.node.AInterchangeDriver;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * ActiveActiveSignOnMsgHandler implementation for BASE24: exchanges the
 * sign-on / sign-off state with the active-active partner.
 */
public class Base24ActiveActiveSignOnMsgHandler extends AActiveActiveSignOnMsgHandler 
{
  // for convenience
  private AInterchangeDriver  driver;
  /**
   * The driver's environment; null when the no-argument constructor is used.
   */
  private AInterchangeDriverEnvironment  env;
  
 
  /**
   * Constructs a ActiveActiveSignOnMsgHandler with no data environment
   */
  public 
  Base24ActiveActiveSignOnMsgHandler ()
  {
    // This passes a new driver and an environment adapter wrapping a null environment.
    this (new Base24Bem(), new NodeDriverEnvAdapter((AInterchangeDriverEnvironment)null));
  }

  /**
   * Constructs an ActiveActiveSignOnMsgHandler with the given data environment
   *
   * @param  node_driver      the node driver
   * @param  node_driver_env  the node driver environment
   */
  public 
  Base24ActiveActiveSignOnMsgHandler (Object node_driver, NodeDriverEnvAdapter node_driver_env)
  {
    super (node_driver, node_driver_env);
    // The driver object must be an AInterchangeDriver, or this cast throws ClassCastException.
    this.driver  = (AInterchangeDriver) node_driver;
    this.env     = node_driver_env.getInterchangeDriverEnvironment();
  }

  /**
   * constructs a BASE24 specific sign-on/off msg to send to AA partner
   * 
   * @param interchange_name     the interchange name
   * @param signed_on            {@code true} for sign-on message, {@code false} for sign-off message
   * @param release_number       the release number if available, else {@code null}
   * @return                     the  active-active sign-on/off message 
   * @throws XBelvidor
   */
  public Base24ActiveActiveSignOnMsg 
  constructMsgToActiveActivePartner (String interchange_name, boolean signed_on, String release_number) throws XBelvidor
  {
    Base24ActiveActiveSignOnMsg aa_msg = new Base24ActiveActiveSignOnMsg ();

    // Sign-on and sign-off both use type 0x21. The direction is carried only by field 57.
    aa_msg.putMsgType(Base24ActiveActiveSignOnMsg.MsgType._0021_SIGN_ON);
    if(signed_on == true)
    {
      aa_msg.setSignedOn();
    }
    else
    {
      aa_msg.setSignedOff();
    }
    aa_msg.setStateUpdateStatus(true);
    // field 7: interchange name
    aa_msg.putField(7, interchange_name);
    // Without a release number, field 102 is left unset.
    if(release_number != null)
    {
      aa_msg.putReleaseNumber(release_number);
    }
    
    return aa_msg;
  }
  
  /**
   * Performs the actual sign off for a BASE24 msg.
   * 
   * @param interchange         the interchange environment
   * @param driver              the interchange driver
   * @param remote_msg          the received msg
   * 
   * @exception  Exception        error processing message
   */
    protected void
    processSignOff 
    (
            AInterchangeDriverEnvironment interchange,
            AInterchangeDriver              driver,
            IMessage             remote_msg
    ) 
            throws Exception
            {
          ((Base24Bem)driver).putSignedOn (false);
            }
  
  /**
   * Performs the actual sign on for a BASE24 msg.
   * 
   * @param interchange         the interchange environment
   * @param driver              the interchange driver
   * @param remote_msg          the received msg
   * 
   * @exception  Exception        error processing message
   */
    protected void
    processSignOn 
    (
            AInterchangeDriverEnvironment interchange,
            AInterchangeDriver              driver,
            IMessage             remote_msg
    ) 
            throws Exception
            {
          ((Base24Bem)driver).putSignedOn (true);
            }
  
  /**
   * the BASE24 specific processing to handle the received sign-on/off msg
   * from AA Partner.
   */
  @Override
  public Action
  processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception
  {
    // The cast holds because newActiveActiveMsgFromPartner always builds a
    // Base24ActiveActiveSignOnMsg.
    Base24ActiveActiveSignOnMsg signon_msg = (Base24ActiveActiveSignOnMsg) msg;
    
    // field 8: the embedded message data
    byte[] msg_data = null;
    // Field 8 is optional. When it is absent, remote_msg stays null and is passed as null to
    // processSignOn or processSignOff.
    if(msg.isFieldSet(8))
    {
       msg_data = Transform.getData(msg.getField(8));
    }
    
    IMessage remote_msg  = null;
    if(msg_data != null)
    {
      remote_msg = driver.newMsg(msg_data);
    }
    
    // As on the sending side, the presence of field 57 alone decides between sign-on and sign-off.
    if(signon_msg.isSignedOn() == true)
    {
      processSignOn(env, driver, remote_msg);
    }
    else
    {
      processSignOff(env, driver, remote_msg);
    }
    // The received message is marked as a response here. The same object is sent back to the
    // partner below.
    msg.setResponseStatus(true);

    // put release number
    if (signon_msg.isFieldSet(Base24ActiveActiveSignOnMsg.Bit._102_RELEASE_NUMBER))
    {
      ((Base24Bem)driver).putReleaseNumber(signon_msg.getField(Base24ActiveActiveSignOnMsg.Bit._102_RELEASE_NUMBER));
    }
    
    Action action = new Action();
    // once signed on, the sign-on timers are no longer needed
    if(signon_msg.isSignedOn() == true)
    {
      // Both sign-on timers are stopped only on a sign-on. A sign-off leaves any running timer
      // untouched.
      action.putTimerAction(new Action.Timer("auto sign on", Action.Timer.STOP, null));      
      action.putTimerAction(new Action.Timer("manual sign on", Action.Timer.STOP, null));      
    }
    // The partner's own message, now carrying the response status, is echoed back as the reply.
    action.putMsgToActiveActivePartner(msg);
    return action;
  }
  
  /**
   * the BASE24 specific processing to handle the received msg from AA partner.
   * 
   * @param msg_data     the received msg data as a byte array
   * @param msg          the token of the received msg
   * 
   * @exception  Exception        error parsing the message
   * 
   */
  @Override
  public ActiveActiveMessage 
  newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception
  {
    Base24ActiveActiveSignOnMsg signon_msg = new Base24ActiveActiveSignOnMsg();
    // Only the raw bytes are parsed, using this message's formatter table. The msg argument is not
    // used.
    signon_msg.fromMsg(msg_data);
    return signon_msg;
  }
  
  /**
   * the BASE24 specific processing to handle an time out for a msg sent to AA partner.
   */
  @Override
  public Action processActiveActiveOnlineMsgToPartnerTimeout(ActiveActiveMessage msg) throws Exception
  {
    // Unlike a send failure, a timeout returns an action that carries the message.
    return new Action(null, null, msg, null, null);
  }

  /**
   *  the BASE24 specific processing to handle failure sending a msg 
   *             to AA partner
   */
  @Override
  public Action handleActiveActiveFailureSendingOnlineMsgToPartner(ActiveActiveMessage msg) throws Exception
  {
    // A failed send produces an empty action, so nothing further is done with the message here.
    return new Action();
  }
}
