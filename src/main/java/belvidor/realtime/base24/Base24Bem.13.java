package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class Base24Bem extends AInterchangeDriver8583
{

   public void constructPosCardAcceptorNameToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // field 43:  convert Base24CardAcceptorNameLocation subfields to Tran Mgr
      // style
      if (!msg.isFieldSet(43))
         return;

      // The message must be an Iso8583Base24. Any other Iso8583 causes a ClassCastException here
      // and in the other methods that cast.
      Base24CardAcceptorNameLocation acceptor_name = 
         ((Iso8583Base24)msg).getBase24CardAcceptorNameLocation();

      msg_to_tranmgr.putCardAcceptorNameLocation(
         new CardAcceptorNameLocation(
         acceptor_name.getField("Owner") + " ",
         acceptor_name.getField("City"),
         acceptor_name.getField("State").substring(0, 2),
         acceptor_name.getField("Country")));
   }
   
   static final byte[] F = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 
                         (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
   static final String FFFFFFFFFFFFFFFF = Transform.getString(F);

   public void constructPinDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      if (msg.isFieldSet(52))
      {
         // Turns the hex text of field 52 into binary form, so it can be compared with the string
         // form of F.
         String pin_block = Transform.represent(msg.getField(52), Transform.Representation.HEX, Transform.Representation.BINARY);

         // For credit tran types, a PIN block equal to the eight 0xFF bytes of F is not forwarded,
         // and field 52 stays unset towards Tran Mgr.
         if (Iso8583.TranType.isCredit(msg.getProcessingCode().getTranType()) && pin_block.equals(FFFFFFFFFFFFFFFF))
            return;
         msg_to_tranmgr.putField(52, pin_block);
      }
   }

   public void constructSecurityRelatedControlInfoToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // For PIN Change transactions (96)
      // Token 06 is copied to field 53 with the remaining positions set to 0 

      if (msg.getProcessingCode().getTranType().equals(Iso8583Base24.TranType._96_PIN_CHANGE))
      {
         if (msg.isFieldSet(126))
         {
            byte[] security_byte = {1};

            String token_field = msg.getField(126);

            TokenData token_data = new TokenData();
            // Field 126 is parsed as tokens from its ASCII bytes, starting at offset 0.
            token_data.fromMsg(Transform.getData(token_field, Transform.Encoding.ASCII), 0);

            // Field 53 is set only for tran type 96 when field 126 carries token "06". Otherwise
            // field 53 is left unset.
            if (token_data.getTokenData("06") != null)
            {
               PinChangeData pin_data = new PinChangeData();
               pin_data.fromMsg(token_data.getTokenData("06"));
               if (pin_data != null)
                  msg_to_tranmgr.putField(53,
                     Transform.represent(Pack.resize("01" + pin_data.getField("New Pin 1      "), 96, '0', true),
                                         Transform.Representation.HEX,
                                         Transform.Representation.BINARY));
            }
         }
      }
   }

   public void constructAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // If there is a valid field 54 in message from remote interchange, 
      // send Additional Amounts with just one Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         AdditionalAmounts tm_addn_amts = new AdditionalAmounts();
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
         msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
      }
   }

   public void constructSinkPosAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

      // If Inquiry, send balance in additional amounts

      if (msg.isFieldSet(3) && msg.isFieldSet(4) && msg.isFieldSet(49))
         if (Iso8583.TranType.isInquiry(msg.getProcessingCode().getTranType()))
         {
            String bal_sign = convertAmountSign(msg.getField(4).substring(0, 1));
            // The first character of field 4 is taken as the sign, and characters 1-11 become the
            // amount behind a leading "0". For example, "C00000012345" gives sign input "C" and
            // balance "000000012345". Field 4 must be at least 12 characters.
            String balance = "0" + msg.getField(4).substring(1, 12);
            // The inquiry balance uses amount type "02", the same as the ATM available balance.
            tm_addn_amts.addAdditionalAmount(new AdditionalAmount(getMainAccountType(msg),
                                                                  "02",
                                                                  msg.getField(49),
                                                                  bal_sign, balance));
         }

      // If there is a valid field 54 in message from remote interchange, 
      // add an Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
      }

      // Additional amounts are put only when the inquiry balance or the cash amount was added, so
      // Tran Mgr never gets an empty set from this method.
      if (tm_addn_amts.getNrAdditionalAmounts() > 0)
         msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
   }

   public void constructSinkAtmAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // Returns only when neither field 54 nor 44 is present. Once past here, additional amounts
      // are always put, even if no amount was added.
      if (!msg.isFieldSet(54)
       && !msg.isFieldSet(44))
         return;

      AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

      // If there is a valid field 54 in message from remote interchange, 
      // add an Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
      }

      if (msg.isFieldSet(44))
      {
         Base24AtmAdditionalResponseData addn_rsp_data = ((Iso8583Base24)msg).getBase24AtmAdditionalResponseData();
         // When both balances are present, the ledger amount (type "01") is added before the
         // available amount (type "02").
         if (addn_rsp_data.isLedgerBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances())
            tm_addn_amts.addAdditionalAmount(constructLedgerBalanceToTranmgr(msg, addn_rsp_data));

         if (addn_rsp_data.isAvailableBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances())
            tm_addn_amts.addAdditionalAmount(constructAvailableBalanceToTranmgr(msg, addn_rsp_data));
      }

      msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
   }

   public AdditionalAmount constructCashAdditionalAmountToTranmgr(Iso8583 msg) throws Exception
   {
      // Build Add Amt for CASH
  
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      // Cash is always amount type "40" with sign "D", and field 54 is passed through unchanged as
      // the amount.
      return new AdditionalAmount(getMainAccountType(msg),
                                  "40",
                                  msg.getField(49), "D",
                                  msg.getField(54));
   }

   public AdditionalAmount constructLedgerBalanceToTranmgr(Iso8583 msg, Base24AtmAdditionalResponseData addn_rsp_data) throws Exception
   {
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      String bal_sign = convertAmountSign(addn_rsp_data.getField("Ledger Bal Sign"));
      String balance = addn_rsp_data.getField("Ledger Bal");
      balance = balance.trim();
      // Trailing or leading blanks are trimmed before padding with '0' to 12 characters. A balance
      // that is all blanks becomes twelve zeros.
      balance = Convert.resize(balance, 12, '0', false);

      return new AdditionalAmount(getMainAccountType(msg),
                                  "01",
                                  msg.getField(49),
                                  bal_sign, balance);

   }

   public AdditionalAmount constructAvailableBalanceToTranmgr(Iso8583 msg, Base24AtmAdditionalResponseData addn_rsp_data) throws Exception
   {
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      String bal_sign = convertAmountSign(addn_rsp_data.getField("Avail Bal Sign"));
      String balance = addn_rsp_data.getField("Avail Bal");
      balance = balance.trim();
      balance = Convert.resize(balance, 12, '0', false);

      return new AdditionalAmount(getMainAccountType(msg),
                                  "02",
                                  msg.getField(49),
                                  bal_sign, balance);
   }

   protected void constructMsgReasonCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws XBelvidor, Exception
   {
      // Message types are compared as hex values. Types other than 200/201/420/421 get no field
      // 56.
      if (msg.getMsgType() == 0x200 || msg.getMsgType() == 0x201)
      {
         // if 200 / 201 provide reason code

         if (Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6800");
      }
      else if (msg.getMsgType() == 0x420 || msg.getMsgType() == 0x421)
      {
         // if 420 / 421 provide reason code

         if (Iso8583Base24.TranType._96_PIN_CHANGE.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6801");
         else if (Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6802");
      }
   }

   private void constructSinkUnavailableMsgReasonCodeToTranmgr(Iso8583Post msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // Tran type "92" maps to 6801. Every other tran type, including a missing one, maps to 6802.
      if("92".equals(msg.getProcessingCode().getTranType()))
      {
            msg_to_tranmgr.putField(56, "6801");
      }
      else
      {
            msg_to_tranmgr.putField(56, "6802");
      }
   }
   
   public void constructAuthLifeCycleToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      if (!msg.isFieldSet(126)) return;

      Base24PosPreauthData preauth_data = ((Iso8583Base24)msg).getBase24PosPreauthData();
      String preauth_hold = null;
      // Field 57 is set only when field 126 holds a preauth hold subfield.
      if (preauth_data.isFieldSet(Base24PosPreauthData.Field.PREAUTH_HOLD))
      {
         preauth_hold = preauth_data.getField(Base24PosPreauthData.Field.PREAUTH_HOLD);
         // subtract first char from 3, and concat to remaining 2 chars
         String preauth_hold_time_interval = Integer.toString(3 - Integer.parseInt(preauth_hold.substring(0,1)));
         preauth_hold = preauth_hold_time_interval + preauth_hold.substring(1,3);
         msg_to_tranmgr.putField(57, preauth_hold);
      }
   }

   public void constructEchoDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // echo data contains the following fields:
      // Retrieval Reference Number
      // Transaction Time
      // Transaction Date
      // Capture Date
      // and Processing Code from unaltered incoming message

      Base24EchoData echo_data = new Base24EchoData();
   
      // Missing time and date fields are filled with zeros, so every echo subfield gets a value.
      // Fields 37 and 3 are copied as they are.
      String tran_local_time = msg.getField(12);
      if (tran_local_time == null) tran_local_time = "000000";

      String tran_local_date = msg.getField(13);
      if (tran_local_date == null) tran_local_date = "0000";

      String date_capture = msg.getField(17);
      if (date_capture == null) date_capture = "0000";

      echo_data.putField(Base24EchoData.Field.RETRIEVAL_REF_NR,  msg.getField(37));
      echo_data.putField(Base24EchoData.Field.TRAN_TIME,  tran_local_time);
      echo_data.putField(Base24EchoData.Field.TRAN_DATE,  tran_local_date);
      echo_data.putField(Base24EchoData.Field.DATE_CAPTURE, date_capture);
      echo_data.putField(Base24EchoData.Field.PROCESSING_CODE, msg.getField(3));

      // Each echo builder writes field 59 whole, so the last one called sets the value Tran Mgr
      // receives.
      msg_to_tranmgr.putField(59, Transform.getString(echo_data.toMsg()));
   }

   protected void constructPOSEchoDataToTranmgr0100(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      // The header is stored without its ISO literal.
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Retailer Data", msg_from_remote.getField(48));
      pos_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      pos_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Settlement Data", msg_from_remote.getField(125));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      // Bit Flags records only whether field 25 was present: "1" if present, "0" if absent.
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");
      
      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }
   
   protected void constructPOSEchoDataToTranmgr0120(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      // In the 0120 echo, field 41 is added only when present, while the 0100 and 0200 echoes
      // always copy it.
      if (msg_from_remote.isFieldSet(41))
         pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructPOSEchoDataToTranmgr0200(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Retailer Data", msg_from_remote.getField(48));
      pos_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      pos_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      if (msg_from_remote.isFieldSet(90))
         pos_echo_data.putField("Original Data Elements", msg_from_remote.getField(90).substring(0, 4) + msg_from_remote.getField(90).substring(16, 32));
      if (msg_from_remote.isFieldSet(95))
         pos_echo_data.putField("Replacement Amounts", msg_from_remote.getField(95).substring(0, 12));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Batch And Shift Data", msg_from_remote.getField(124));
      pos_echo_data.putField("Settlement Data", msg_from_remote.getField(125));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));
      
   }

   protected void constructPOSEchoDataToTranmgr0220(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructPOSEchoDataToTranmgr0420(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      if (msg_from_remote.isFieldSet(90))
         pos_echo_data.putField("Original Data Elements", msg_from_remote.getField(90).substring(0, 4) + msg_from_remote.getField(90).substring(16, 32));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructATMEchoDataToTranmgr0200(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      atm_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      atm_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      atm_echo_data.putField("Card Issuer And Authorizer Data", msg_from_remote.getField(61));
      // Fields 124 and 125 go into the ATM echo only when present. In the ATM echo, they land in
      // the Depository Type and Account Indicator subfields.
      if (msg_from_remote.isFieldSet(124))
         atm_echo_data.putField("Depository Type", msg_from_remote.getField(124));
      if (msg_from_remote.isFieldSet(125))
         atm_echo_data.putField("Account Indicator", msg_from_remote.getField(125));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }   

   protected void constructATMEchoDataToTranmgr0220(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }

   protected void constructATMEchoDataToTranmgr0420(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      if (msg_from_remote.isFieldSet(90))
         atm_echo_data.putField("Original Data Elements", msg_from_remote.getField(90));
      if (msg_from_remote.isFieldSet(95))
         atm_echo_data.putField("Replacement Amounts", msg_from_remote.getField(95).substring(0, 12));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }
}
