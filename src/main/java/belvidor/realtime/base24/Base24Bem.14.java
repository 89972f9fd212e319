package belvidor.realtime.base24;
import java.util.Vector;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

/**
  * This class is the BASE24 implementation of the AInterchangeDriver8583 abstract class.
 **/
public class Base24Bem extends AInterchangeDriver8583
{
    // -------------------------------------------------------------------------------
    //   Data Element Construction methods from the Base24 message into the tranmgr message
    // -------------------------------------------------------------------------------
    /**
     * This method constructs the transaction manager message Original Data Elements
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any error occurs
     */
    public void constructOriginalDataElementsToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        // Without DE 90 no original data elements are sent on. Tran Type is parsed as hexadecimal,
        // so "0200" gives 512 and "0420" gives 1056. A value that is not hex throws
        // NumberFormatException.
        if (!msg.isFieldSet(90)){
    		return;
    	}
    	
        //Get the Base24's Original Data Elements from the base24 extended Iso8583 message received
	    Base24OriginalDataElements origData = ((Iso8583Base24) msg).getBase24OriginalDataElements();
	    
        //Get the Base24's Original Data Elements Tran Type (hex) from Base24's Original Data Elements
        int tranType = Integer.parseInt(origData.getField("Tran Type"), 16);

        //If the Base24 Original Data Elements have no date and time, the local date
        //and time of the message are used for the tranmgr Original Data Elements date time field.
        String tranLocalTime = msg.getField(12);
        String tranLocalDate = msg.getField(13);
        // Date and time come from the original data elements only when both are set. Otherwise DE
        // 13 and then DE 12 are joined, date first. Tran Time is appended whole here, while the
        // original key keeps only its first 6 characters. The other parts are zero-filled to
        // widths of 6, 11 and 11.
        String dateTime = null;
        if(origData.isFieldSet("Tran Date")
        		&& origData.isFieldSet("Tran Time"))
        	dateTime = origData.getField("Tran Date") + origData.getField("Tran Time");
        else
        	dateTime = tranLocalDate + tranLocalTime;

        //Construct an Original Data Elements for the Transaction manager
        msgToTranmgr.putOriginalDataElements(
                                          new OriginalDataElements(
                                                                  tranType,
                                                                  Pack.resize("",6,'0',true),
                                                                  dateTime,
                                                                  Pack.resize("",11,'0',true),
                                                                  Pack.resize("",11,'0',true)
                                                                  ));
    }

    /**
     * This method constructs the transaction manager message Replacement Amounts
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructReplacementAmountsToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// ignore if 95 is not present in message
    	if (!msg.isFieldSet(95)){
    		// Without DE 95 no replacement amounts are put. When DE 95 is present, only the actual
    		// amount comes from the message. The other parts are zero-filled to widths of 12, 8
    		// and 8, each with "C".
    		return;
    	}
    	
        //Get the Base24's Replacement Amounts from the base24 messages received
        Base24ReplacementAmounts replacementAmounts = ((Iso8583Base24) msg).getBase24ReplacementAmounts();

        //Construct the Replacement Amounts for the Transaction manager
        msgToTranmgr.putReplacementAmounts(
                                        new ReplacementAmounts(
                                                              replacementAmounts.getField(Base24ReplacementAmounts.Field.ACTUAL_TRAN_AMOUNT),
                                                              Pack.resize("",12,'0',true),
                                                              "C",
                                                              Pack.resize("",8,'0',true),
                                                              "C",
                                                              Pack.resize("",8,'0',true)
                                                              ));
    }

    /**
     * This method constructs the transaction manager message Account Identification 1
     * from the remote destination message.
     *
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructAccountId1ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// Leading and trailing blanks are removed. Without DE 102, field 102 stays unset.
    	if (msg.isFieldSet(102))
    		msgToTranmgr.putField(102,msg.getField(102).trim());
	}

    /**
     * This method constructs the transaction manager message Account Identification 2
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructAccountId2ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// Leading and trailing blanks are removed. Without DE 103, field 103 stays unset.
    	if (msg.isFieldSet(103))
    		msgToTranmgr.putField(103, msg.getField(103).trim());
    }

    /**
     * This method constructs the transaction manager message POS Data Code
     * for POS transactions from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataCodeForPosToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	if ((msg.getMsgType() != 1056 && msgToTranmgr.getMsgType() != 1057)
    			|| msg.isFieldSet(22))
    	{
	    	//POS Entry Mode codes that imply magnetic stripe: 2	90
	    	//POS Entry Mode codes that imply chip card: 5 95
	        String panEntryMode = msgToTranmgr.getPosEntryMode().getPanEntryMode();
	    	String pinEntryCapability = msgToTranmgr.getPosEntryMode().getPinEntryCapability();

			// Term-Entry-Cap from the B4 token in DE 63 overrides the entry-mode default only when
			// it is "2" or "5". Any other value, a missing token or a parse failure leaves this
			// null, and the PAN entry mode decides.
			String cardDataInputCapability = null;
			if (msg.isFieldSet(63))
			{
				String tokenField = msg.getField(63);
	            TokenData tokenData = new TokenData();
	            tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
	            String b4TokenString = tokenData.getTokenData("B4");
	            if (b4TokenString != null)
	            {
					EmvStatusData statusData = new EmvStatusData();
					try
					{
						statusData.fromMsg(b4TokenString);
						String termEntryCap = statusData.getField("Term-Entry-Cap");
						if ("2".equals(termEntryCap))
							cardDataInputCapability = "2"; // magnetic stripe reader
						else if ("5".equals(termEntryCap))
							cardDataInputCapability = "5"; // integrated chip card reader
					}
					catch (XStreamBase ex)
					{
						// The parse error is recorded rather than thrown, so a bad B4 token never
						// stops the POS data code from being built.
						recordEvent(ex);
					}
	            }
			}

			String cardDataInputMode;
	        // Entry modes 02 and 90 mean magnetic stripe and 05 and 95 mean chip. Any other entry
	        // mode is handled like magnetic stripe.
	        if(panEntryMode.equals("02") || panEntryMode.equals("90"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	        }
	        else if(panEntryMode.equals("05") || panEntryMode.equals("95"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "5"; // integrated chip card reader
	            cardDataInputMode = "5"; // integrated chip card reader
	        }
	        else
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	        }

	        // The auth method is 1 only when the PIN entry capability is exactly "1". Any other
	        // value gives 0.
	        String cardholderAuthMethod = "0";
	        if(pinEntryCapability.equals("1"))
	        	cardholderAuthMethod = "1";

	        // These POS values differ from the ATM ones: card capture 0, operating environment 1,
	        // auth entity 4, terminal operator 1, and a terminal type taken from the ECI in the C0
	        // token.
	        PosDataCode pdc =
	        new PosDataCode(
	        				cardDataInputCapability,	//Card-Data-Input-Cap
	        				"1",//Cardholder-Auth-Cap
	        				"0",//Card-Capture-Cap
	        				"1",//Operating-Environment
	        				"0",//Cardholder-Present
	        				"1",//Card-Present
	        				cardDataInputMode,//Card-Data-Input-Mode
	        				cardholderAuthMethod,//Cardholder-Auth-Method
	        				"4",//Cardholder-Auth-Entity
	        				"1",//Card-Data-Output-Cap
	        				"4",//Terminal-Output-Cap
	        				"C",//PIN-Capture-Cap
	        				"1",//Terminal-Operator
	        				constructPosTerminalType(msg)		//Terminal-Type
	        				);
	        msgToTranmgr.putPosDataCode(pdc);
    	}
    }

    /**
     * This method constructs the transaction manager message POS Data Code
     * for ATM transactions from the remote destination message.
     *
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataCodeForAtmToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// The data code is built for every message except a 0420 or 0421 whose tranmgr message
    	// lacks DE 22.
    	if((msgToTranmgr.getMsgType() != 1056 && msgToTranmgr.getMsgType() != 1057)
    			|| msgToTranmgr.isFieldSet(22))
    	{
	    	//POS Entry Mode codes that imply magnetic stripe: 2	90
	    	//POS Entry Mode codes that imply chip card: 5 95
	        String panEntryMode = msgToTranmgr.getPosEntryMode().getPanEntryMode();
	    	String pinEntryCapability = msgToTranmgr.getPosEntryMode().getPinEntryCapability();

			String cardDataInputCapability = null;
			// ATM messages carry their tokens in DE 126, where POS messages use DE 63.
			if (msg.isFieldSet(126))
			{
				String tokenField = msg.getField(126);
	            TokenData tokenData = new TokenData();
	            tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
	            String b4TokenString = tokenData.getTokenData("B4");
	            if (b4TokenString != null)
	            {
					EmvStatusData statusData = new EmvStatusData();
					try
					{
						statusData.fromMsg(b4TokenString);
						String termEntryCap = statusData.getField("Term-Entry-Cap");
						if ("2".equals(termEntryCap))
							cardDataInputCapability = "2"; // magnetic stripe reader
						else if ("5".equals(termEntryCap))
							cardDataInputCapability = "5"; // integrated chip card reader
					}
					catch (XStreamBase ex)
					{
						recordEvent(ex);
					}
	            }
			}

			String cardDataInputMode;
			String cardholderAuthEntity;
	        // The auth entity is 1 only for chip entry modes. Stripe and every other mode give 0.
	        if(panEntryMode.equals("02") || panEntryMode.equals("90"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	            cardholderAuthEntity = "0";
	        }
	        else if(panEntryMode.equals("05") || panEntryMode.equals("95"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "5"; // integrated chip card reader
	            cardDataInputMode = "5"; // integrated chip card reader
	            cardholderAuthEntity = "1";
	        }
	        else
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	            cardholderAuthEntity = "0";
	        }

	        String cardholderAuthMethod = "0";
	        if(pinEntryCapability.equals("1"))
	        	cardholderAuthMethod = "1";

	        // For ATM the card capture is 1, the operating environment is 2, the terminal operator
	        // is 0, and the terminal type is always "02".
	        PosDataCode pdc =
	        new PosDataCode(
	        				cardDataInputCapability,//Card-Data-Input-Cap
	        				"1",//Cardholder-Auth-Cap
	        				"1",//Card-Capture-Cap
	        				"2",//Operating-Environment
	        				"0",//Cardholder-Present
	        				"1",//Card-Present
	        				cardDataInputMode,//Card-Data-Input-Mode
	        				cardholderAuthMethod,//Cardholder-Auth-Method
	        				cardholderAuthEntity,//Cardholder-Auth-Entity
	        				"1",//Card-Data-Output-Cap
	        				"4",//Terminal-Output-Cap
	        				"C",//PIN-Capture-Cap
	        				"0",//Terminal-Operator
	        				"02"						//Terminal-Type
	        				);
	        msgToTranmgr.putPosDataCode(pdc);
	    }
    }

    /**
     * This method sets the source switch key in private field 2
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructSourceSwitchKey(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        // A repeat has its last MTI digit forced to 0, so "0201" becomes "0200". This gives a
        // repeat the same switch key as its original.
        int msgTypeInt = msg.getMsgType();
        String msgType = Iso8583.MsgType.toString(msgTypeInt);
        //if Base24 message type is a repeat message, converts it into a original
        if(Iso8583.MsgType.isRepeat(msgTypeInt))
        {
            msgType = msgType.substring(0,3) + "0";
        }
        msgToTranmgr.putPrivField(2,createSourceSwitchKey(msg, msgType));
    }

    /**
     * Switch key formatted in the form:
     * <pre>
     * (<local date>:<local time>:<msg type>:<RRN>)
     * </pre>
     * 
     * @param msg - the remote destination message
     * @param msgType - the message type
     * @return String - the source switch key to use internally
     * @throws Exception
     */
    public String createSourceSwitchKey(Iso8583 msg, String msgType) throws Exception {
        // transaction key of a transaction request
        String switchKey =
            msg.getField(13) // local date (DE 13)
                + ":" + msg.getField(12) // local time (DE 12)
                + ":" + msgType // Message Type ID
                + ":" + msg.getField(37); // Retrieval reference nr (DE 37)
        // The result looks like "<DE 13>:<DE 12>:0200:<DE 37>". Fields are joined with no padding,
        // so the key is only as wide as the fields received.
        return switchKey;
    }
    
    /**
     * Puts the switch key saved for the sink transaction into private field 2.
     */
    public void constructSwitchKeyFromSinkHashTableToTranmgr(Iso8583Post msgToTranmgr, Base24SinkSaveData sinkSaveData)
    throws Exception
    {
        // The switch key saved for the sink transaction is put unchanged into private field 2.
        msgToTranmgr.putPrivField(2, sinkSaveData.getSwitchKey());
    }
    
    /**
     * This method retrieves the CVV2 from the C0 token data and saves it to private
     * field 10
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructCVV2ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        if (msg.isFieldSet(63)) {
            String tokenField = msg.getField(63);
            if( tokenField != null ) {
                Pos51Token pos51Token = new Pos51Token();
                String cvv2 = null;
                
                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField,
                	                                Transform.Encoding.ASCII),
                	              0);
                // Only the C0 token carries the CVD, so without it private field 10 is left unset.
                if (tokenData.getTokenData("C0") != null) {
                	pos51Token.fromMsg(tokenData.getTokenData("C0"));
                	cvv2 = pos51Token.getField("CVD Field");
                	cvv2 = Pack.strip(cvv2,' ',true,3);
                	// At most 3 characters are kept, so "1234" is sent as "123".
                	if (cvv2.length() > 3)
                		cvv2 = cvv2.substring(0,3);
                	
                	// Three blanks mean no CVV2 was given, and private field 10 is then left
                	// unset.
                	if(cvv2 != null && !cvv2.equals("   "))
                	{
                		msgToTranmgr.putPrivField(10, cvv2);
                	}
                }
            }
        }
    }
    
    /**
     * This method retrieves the Terminal Type from the ECI in the C0 token data.
     * 
     * @param msg - the remote destination message
     * @return the terminal type as a String
     * @throws Exception if the token data cannot be parsed
     */
    public String constructPosTerminalType(Iso8583 msg)
    throws Exception
    {
        String termType = null;
        if (msg.isFieldSet(63))
        {
            String tokenField = msg.getField(63);
            if( tokenField != null )
            {
                Pos51Token pos51Token = new Pos51Token();
                String eci = null;

                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField,
                    Transform.Encoding.ASCII), 0);
                // Without DE 63, without a C0 token, or with an ECI matching none of the four
                // constants, the terminal type stays null and becomes "01" below.
                if (tokenData.getTokenData("C0") != null)
                {
                    pos51Token.fromMsg(tokenData.getTokenData("C0"));
                    eci = pos51Token.getField("Ecom Flag");
                    // Each Visa ECI constant maps to one terminal type: 8 to 90, 6 to 91, 5 to 92
                    // and 7 to 95.
                    if(eci.equals(Iso8583Base24.VisaEci._8_NONSECURE))
                        termType = "90";
                    else if(eci.equals(Iso8583Base24.VisaEci._6_NONAUTH_WITH_SET))
                        termType = "91";
                    else if(eci.equals(Iso8583Base24.VisaEci._5_SECURE_WITH_SET))
                        termType = "92";
                    else if(eci.equals(Iso8583Base24.VisaEci._7_NONAUTH_WITHOUT_SET))
                        termType = "95";
                }
            }
        }

        //Default Terminal Type
        if( termType == null )
            termType = "01";
        return termType;
    }

    /**
     * This method gets the 3D secure data from the C6 token data of the message
     * and puts it into private field 29 of the transaction manager message
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if getting the token data fails
     */
    public void construct3DSecureDataToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        String secure3DData = null;
        if (msg.isFieldSet(63))
        {
            String tokenField = msg.getField(63);
            if( tokenField != null )
            {
                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
                secure3DData = tokenData.getTokenData("C6");
                if (secure3DData != null)
                {
                	// The C6 token is hex text, and each pair of hex characters becomes one byte,
                	// so 40 characters give 20 bytes. Without C6, private field 29 is left unset.
                	secure3DData = Transform.represent(secure3DData,
						        						Transform.Representation.HEX,
                                                        Transform.Representation.BINARY);
                    msgToTranmgr.putPrivField(29, secure3DData);
                }
            }
        }

    }

  // -------------------------------------------------------------------------------
  //     ICC data construction methods from the Base24 message into the tranmgr message
  // -------------------------------------------------------------------------------
    /**
     * This method constructs the structured ICC data source to the transaction manager.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if parsing the token data fails
     */
    public void constructIccDataToTranmgrSource(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
      IccRequest iccReq;

      boolean dataPresent = false;

      String tokenField;
      // The header decides the token field: ATM messages from the interchange use DE 126 and all
      // others use DE 63. The sink method follows the same rule.
      if(isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader()))
      {
        tokenField = msg.getField(126);
      }
      else
      {
        tokenField = msg.getField(63);
      }
      
      // If the chosen field is null, no structured ICC data is added.
      if ( tokenField != null )
      {
        iccReq = new IccRequest();

        TokenData tokenData = new TokenData();
        tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
        if (tokenData.getTokenData("B2") != null)
        {
          dataPresent = true;

          EmvRequestData emvReq = new EmvRequestData();
          emvReq.fromMsg(tokenData.getTokenData("B2"));
          iccReq.setAmountAuthorized(emvReq.getField(5));
          iccReq.setAmountOther(emvReq.getField(6));
          iccReq.setApplicationInterchangeProfile(emvReq.getField(7));
          iccReq.setApplicationTransactionCounter(emvReq.getField(8));
          iccReq.setCryptogram(emvReq.getField(4));
          iccReq.setCryptogramInformationData(emvReq.getField(2));
          iccReq.setIssuerApplicationData(emvReq.getField(16));
          iccReq.setTerminalCountryCode(emvReq.getField(9));
          iccReq.setTerminalVerificationResult(emvReq.getField(3));
          iccReq.setTransactionCurrencyCode(emvReq.getField(10));
          iccReq.setTransactionDate(emvReq.getField(11));
          iccReq.setTransactionType(emvReq.getField(12));
          iccReq.setUnpredictableNumber(emvReq.getField(13));
        }
        if (tokenData.getTokenData("B3") != null)
        {
          dataPresent = true;

          EmvDiscretionaryData emvDisc = new EmvDiscretionaryData();
          emvDisc.fromMsg(tokenData.getTokenData("B3"));
          iccReq.setApplicationIdentifier(emvDisc.getField(8));
          iccReq.setCvmResults(emvDisc.getField(7));
          iccReq.setInterfaceDeviceSerialNumber(emvDisc.getField(1));
          iccReq.setTerminalApplicationVersionNumber(emvDisc.getField(6));
          iccReq.setTerminalType(emvDisc.getField(5));
          if (emvDisc.isFieldSet(2))
          {
            // Only the first 6 characters of field 2 are kept. A shorter value makes substring
            // throw.
            iccReq.setTerminalCapabilities(emvDisc.getField(2).substring(0, 6));
          }
        }
        if (tokenData.getTokenData("BJ") != null)
        {
          dataPresent = true;

          EmvIssuerScriptResultsData emvIssScrRslts = new EmvIssuerScriptResultsData();
          emvIssScrRslts.fromMsg(tokenData.getTokenData("BJ"));
          String issScrRslts = constructIssuerScriptResultsToTranmgrSource(emvIssScrRslts);
          iccReq.setIssuerScriptResults(issScrRslts);
        }
        // The flag keeps an empty IccRequest out of the message. Structured ICC data is added only
        // when at least one of B2, B3 or BJ is present.
        if (dataPresent)
        {
          StructuredIccData structData = new StructuredIccData();
          IccData iccData = new IccData();
          iccData.setIccRequest(iccReq);
          structData.putIccData(iccData);
          msgToTranmgr.putStructuredIccData(structData);
        }
      }
    }

    /**
     * This method constructs the structured ICC data sink to the transaction manager.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if parsing the token data fails
     */
    public void constructIccDataToTranmgrSink(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
      IccResponse iccRsp;

      boolean dataPresent = false;

      String tokenField;
      if(isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader()))
      {
        tokenField = msg.getField(126);
      }
      else
      {
        tokenField = msg.getField(63);
      }
      
      if ( tokenField != null )
      {
        iccRsp = new IccResponse();

        TokenData tokenData = new TokenData();
        tokenData.fromMsg(tokenField);
        if (tokenData.getTokenData("B5") != null)
        {
          dataPresent = true;

          EmvResponseData emvRsp = new EmvResponseData();
          emvRsp.fromMsg(Transform.getData(tokenData.getTokenData("B5"), Transform.Encoding.ASCII), 0);
          iccRsp.setIssuerAuthenticationData(emvRsp.getField("Iss-Auth-Data"));
        }
        if (tokenData.getTokenData("B6") != null)
        {
          dataPresent = true;

          EmvScriptData emvScript = new EmvScriptData();
          emvScript.fromMsg(tokenData.getTokenData("B6"));

          // The issuer script data is split into template 1 and template 2, and each is set
          // separately.
          IssuerScriptTemplateData issuerScripts = new IssuerScriptTemplateData(emvScript.getField("Iss-Script-Data"), true);
          iccRsp.setIssuerScriptTemplate1(issuerScripts.getIssuerScriptTemplate1());
          iccRsp.setIssuerScriptTemplate2(issuerScripts.getIssuerScriptTemplate2());
        }

        // As in the source method, the response is added only when B5 or B6 is present.
        if (dataPresent)
        {
          StructuredIccData structData = new StructuredIccData();
          IccData iccData = new IccData();
          iccData.setIccResponse(iccRsp);
          structData.putIccData(iccData);
          msgToTranmgr.putStructuredIccData(structData);
        }
      }
    }

    /**
     * This method processes the issuer script results.
     * @param emvIssScrRslts - the EMV issuer script results data
     * @return the issuer script results for the transaction manager
     * @throws Exception if field cannot be retrieved from EMV issuer data
     */
    protected String constructIssuerScriptResultsToTranmgrSource(
                              EmvIssuerScriptResultsData emvIssScrRslts)
    throws Exception
    {
        String issScrRslts = "";
        Vector resultsVector = emvIssScrRslts.getIssuerScriptResults();
        int numElts = resultsVector.size();
        for (int counter = 0; counter < numElts; counter++)
        {
            IssuerScriptResult result
                    = (IssuerScriptResult) resultsVector.elementAt(counter);
            String issScrProcRslt = result.getField("Iss-Script-Proc-Rslt");
            String issScrSeq = result.getField("Iss-Script-Seq");
            String issScrId = result.getField("Iss-Script-Id");

            // A processing result of "9" is passed on as "0", and every other value passes
            // unchanged.
            if ("9".equals(issScrProcRslt))
            {
                issScrProcRslt = "0";
            }

            // Each result adds its processing result, sequence and ID, in vector order with no
            // separator. For example, "9", "1" and ID X give "01X". An empty vector gives "".
            issScrRslts += issScrProcRslt
                    + issScrSeq
                    + issScrId;
        }
        return issScrRslts;
    }

    /**
     * This method constructs the POS data from the AuthIndicators to the transaction manager message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        //Ignore if 121 is not present in the base24 message
        if (!msg.isFieldSet(121)) {
                // Without DE 121 no POS data is put.
                return;
        }

        //Retrieve the clerk information from the base24 message if it is present
        Base24PosAuthIndicators authInd = ((Iso8583Base24) msg).getBase24PosAuthIndicators();
        if (!authInd.isFieldSet("Clerk")) {
                // Without a clerk no POS data is put, even though DE 121 is present.
                return;
        }
        //Construct the clerk information to the tranmgr message
        msgToTranmgr.putPosData(
        new PosData(
                         Pack.resize("",8,' ',true),
                         Pack.resize("",6,' ',true),
                         authInd.getField("Clerk") +  Pack.resize("",2,' ',true)
        ));
    }

    // -------------------------------------------------------------------------------
    //     Original key construction methods
    // -------------------------------------------------------------------------------
    /**
     * This method constructs the Original Key to the transaction manager from the
     * Base24 Original Data Elements of the message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructOriginalKeyToTranmgr (Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// no original data elements so do nothing
    	if(!msg.isFieldSet(90)) {
    		return;
    	}

    	// Message types are held as the MTI digits read as hexadecimal: 1056 is 0x420, 1057 is
    	// 0x421, 544 is 0x220 and 512 is 0x200. For 0420 and 0421 the original is first sought as
    	// an 0220 advice. Only when no stored transaction matches that key is the type taken from
    	// the Base24 original data elements.
    	int msgTranType = msg.getMsgType();

        //Get the Base24's Original Data Elements from the base24 extended Iso8583 message received
        Base24OriginalDataElements origData = ((Iso8583Base24) msg).getBase24OriginalDataElements();
        String retRefNr = msg.getField(37);
        // Outside 0420 and 0421, this Tran Type string from the original data elements goes into
        // the key exactly as received.
        String origTranType = origData.getField("Tran Type");
        String tranLocalTime = msg.getField(12);
        String tranLocalDate = msg.getField(13);

        // reversal advice (0420) or its repeat (0421)
        if(msgTranType == 1056 ||
           msgTranType == 1057)
        {
        	// look for an original advice (0220)
        	origTranType = Iso8583.MsgType.toString(544);
        	
            String origSwitchKey = null;
            if( origData.isFieldSet("Tran Date")
            		&& origData.isFieldSet("Tran Time") )
            {
                // Only the first 6 characters of Tran Time are used, so the key keeps the
                // date:time:type:RRN shape that createSourceSwitchKey builds. A Tran Time shorter
                // than 6 characters makes substring throw.
                origSwitchKey =
                    origData.getField("Tran Date")
                    + ":" + origData.getField("Tran Time").substring(0, 6)
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            else
            {
                origSwitchKey =
                    tranLocalDate
                    + ":" + tranLocalTime
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            
            // The lookup key and the key later written to private field 11 use the same date, time
            // and RRN under the same condition, so the type chosen here is the one the written key
            // carries.
            if (!getOriginalTranFromDatabase(origSwitchKey))
            {
            	origTranType = constructBaseMsgType(origData.getField("Tran Type"));
            }
        }

        //If Original Data Elements in the base24 message are set, put its value to the tranmgr message
        if( origData.isFieldSet("Tran Date")
        		&& origData.isFieldSet("Tran Time") )
        {
            msgToTranmgr.putPrivField(11,
                  origData.getField("Tran Date")
                  + ":" + origData.getField("Tran Time").substring(0, 6)
                  + ":" + origTranType
                  + ":" + retRefNr);
        }
        else
        {
            //if not, put a concatenated value of date, time, tran type and RRN to the tranmgr Private field
            msgToTranmgr.putPrivField(11,
              tranLocalDate + ":" + tranLocalTime
                  + ":" + origTranType + ":" + retRefNr);
        }

    }

    /**
     * This method constructs the Original Key to the transaction manager message
     * for a reversal advice.
     * 
     * @param msgFromRemote - the remote destination message
     * @param msgToTm - the transaction manager message to which the key is added
     * @throws Exception if any problem occurs
     */
    protected void constructReversalAdviceOriginalKeyToTranmgr(Iso8583 msgFromRemote,
                                                   Iso8583Post msgToTm)
        throws Exception
    {

        if (msgFromRemote.isFieldSet(90))
        {
            constructOriginalKeyToTranmgr (msgFromRemote, msgToTm);
        }
        else
        {
        	// no original data elements, so the original is looked up
            String tranDate = msgFromRemote.getField(13);	// DE 13
            String tranTime = msgFromRemote.getField(12);	// DE 12
            String retRefNr = msgFromRemote.getField(37);	// DE 37
            // With no DE 90, this message's own DE 13, DE 12 and DE 37 are used as the original's
            // date, time and RRN. An 0220 advice is tried first. If none is found, 0200 is used
            // without a second lookup.
            String origTranType = Iso8583.MsgType.toString(544);
            String origSwitchKey =
                tranDate
                + ":" + tranTime
                + ":" + origTranType
                + ":" + retRefNr;
            
            //search if the original tran type is an Advice
            if (!getOriginalTranFromDatabase(origSwitchKey))
            {
                //otherwise use the request as original tran type
                origTranType = Iso8583.MsgType.toString(512);
                origSwitchKey = 
                    tranDate
                    + ":" + tranTime
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            // On this path private field 11 is always set, whichever type was chosen.
            msgToTm.putPrivField(11, origSwitchKey);
        }
    }

    /**
     * Uses the switch key of the message from the transaction manager as the original key.
     */
    public void constructPinManagementTimeOutOriginalKeyToTranmgr (Iso8583Post msgFromTranmgr, Iso8583Post msgToTranmgr)
              throws Exception
    {
        // The switch key in private field 2 of the message from the transaction manager becomes
        // the original key in private field 11.
        msgToTranmgr.putPrivField(11,msgFromTranmgr.getPrivField(2));
    }

    /**
     * Puts the ID from the Base24 POS additional data into private field 12.
     */
    public void constructTerminalOwnerToTranmgr (Iso8583 msg, Iso8583Post msgToTranmgr) throws Exception {

        if (!msg.isFieldSet(48)) {
            return;
        }

        Base24PosAdditionalData addData = ((Iso8583Base24) msg).getBase24PosAdditionalData();
        // If DE 48 gives no additional data, private field 12 is left unset.
        if (addData != null) {
            msgToTranmgr.putPrivField(12,addData.getField("ID"));
        }
    }
}
