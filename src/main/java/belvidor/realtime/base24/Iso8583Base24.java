/*
 * Builds and parses ISO 8583 messages that carry a separate header in front of the bitmap body. A
 * static template, filled once when the class loads, sets the length, format, validation and
 * masking rules for a set of fields, and every instance made by the no-argument constructor shares
 * it. Each instance pairs its own Header with the body held by the superclass: toMsg writes the
 * header bytes before the body, and fromMsg reads the header first and passes the remaining offset
 * to the superclass. Typed accessors turn one field's string into a structured object and back
 * through that object's fromMsg and toMsg. The crypto service message methods encode a key/value
 * table into field 123 as text of the form "CSM(KEY/value ... )". Nested classes hold constants
 * for field numbers, codes, states and timings.
 */
package belvidor.realtime.base24;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;

public class Iso8583Base24 extends Iso8583
{

    /**
     * Each instance starts with its own empty Header. putHeader replaces it by reference, so later
     * changes to the caller's Header object show up in this message's output.
     */
    private Header header = new Header();

    /**
     * Shared by every instance built with the no-argument constructor. It is populated only once,
     * by the static block below, so any change made to it here affects all such messages.
     */
    protected static Iso8583.Template iso_base24_formatters = null;

    private static Formatter amount_transaction,
                             acquiring_inst_id,
                             card_acceptor_term_id,
                             pin_data,
                             replacement_amounts,
                             receiving_inst_id;

    /**
     * Runs once at class load. If the template cannot be built, the JVM exits. That keeps the
     * putFieldFormatter calls below, and every later constructor call, from ever seeing a null
     * template.
     */
    static
    {
        try
        {
            iso_base24_formatters = new Iso8583.Template(0, 0, 0, 2, 0, 0, 0, 0, 2, true);
        }
        catch (XInputParameterError e)
        {
            System.out.println("Could not initialize Iso8583Base24.");System.exit(1);
        }

        // Field 4 is fixed at 12 characters, is checked by Validator.getAns(), and gets no field
        // formatting. Field 37 below uses the same three parts.
        iso_base24_formatters.putFieldFormatter(
            4,
            new Formatter(
                LengthFormatter.getFixed(12),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        iso_base24_formatters.putFieldFormatter(
            37,
            new Formatter(
                LengthFormatter.getFixed(12),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // Field 32 is the first variable-length field in this template. Later variable fields use
        // getVar with 3 as the first argument, so a change to one of them should keep the same
        // form as its neighbours.
        iso_base24_formatters.putFieldFormatter(
            32,
            new Formatter(
                LengthFormatter.getVar(2, 11),
                FieldFormatter.getNone(),
                Validator.getNs()
            )
        );
        iso_base24_formatters.putFieldFormatter(
            41,
            new Formatter(
                LengthFormatter.getFixed(16),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // Field 52 is the first field to take a fourth argument, FieldSensitizer.getAll(). Only
        // fields 52, 53 and 63 are registered with a sensitizer here.
        iso_base24_formatters.putFieldFormatter(
            52,
            new Formatter(
                LengthFormatter.getFixed(16),
                FieldFormatter.getNone(),
                Validator.getAn(),
                FieldSensitizer.getAll()
            )
        );
        // getSecurityRelatedControlInfo reads field 53, and putSecurityRelatedControlInfo writes
        // 16 characters to it, which matches the fixed length of 16 set here.
        iso_base24_formatters.putFieldFormatter(
            53,
            new Formatter(
                LengthFormatter.getFixed(16),
                FieldFormatter.getNone(),
                Validator.getN(),
                FieldSensitizer.getAll()
            )
        );
        iso_base24_formatters.putFieldFormatter(
            54,
            new Formatter(
                LengthFormatter.getVar(3, 120),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // getBase24AtmTerminalData and getBase24PosTerminalData both read field 60 through this
        // one formatter.
        iso_base24_formatters.putFieldFormatter(
            Bit._060_TERMINAL_DATA,
            new Formatter(
                LengthFormatter.getVar(3, 16),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // Field 61 is shared in the same way by the ATM and POS card issuer accessors.
        iso_base24_formatters.putFieldFormatter(
            Bit._061_CARD_ISSUER_DATA,
            new Formatter(
                LengthFormatter.getVar(3, 19),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // Field 63 has the largest upper bound in this template, 999, and is also registered with
        // a sensitizer.
        iso_base24_formatters.putFieldFormatter(
            63,
            new Formatter(
                LengthFormatter.getVar(3, 999),
                FieldFormatter.getNone(),
                Validator.getAns(),
                FieldSensitizer.getAll()
            )
        );
        // Field 90 is fixed at 42 characters. The Base24OriginalDataElements accessors read and
        // write this field.
        iso_base24_formatters.putFieldFormatter(
            90,
            new Formatter(
                LengthFormatter.getFixed(42),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
        // Field 95 is also fixed at 42 characters but is checked with getAn rather than getAns.
        // The Base24ReplacementAmounts accessors use this field.
        iso_base24_formatters.putFieldFormatter(
            95,
            new Formatter(
                LengthFormatter.getFixed(42),
                FieldFormatter.getNone(),
                Validator.getAn()
            )
        );
        iso_base24_formatters.putFieldFormatter(
            Bit._120_KEY_MANAGEMENT,
            new Formatter(
                LengthFormatter.getVar(3, 33),
                FieldFormatter.getNone(),
                Validator.getAns()
            )
        );
    }

    /**
     * Constructs a new empty Iso8583Base24 object.
     */
    public Iso8583Base24()
    {
        super(iso_base24_formatters);
    }

    /**
     * Takes a caller-supplied template in place of the shared one. The header still starts empty.
     */
    public Iso8583Base24(Iso8583.Template formatters)
    {
        super(formatters);
    }

    /**
     * Several names share one field number: 123, 124, 125 and 126 each appear more than once. The
     * content of such a field depends on the message context. For example, getBase24PosInvoiceData
     * and getCryptoServiceMessage both read field 123, so the caller has to pick the accessor that
     * fits the message.
     */
    public static class Bit
    {
        public static final int
             _048_RETAILER_DATA                         =  48,
             _060_TERMINAL_DATA                         =  60,
             _061_CARD_ISSUER_DATA                      =  61,
             _062_POSTAL_CODE                           =  62,
             _063_POS_ADDITIONAL_DATA                   =  63,
             _120_KEY_MANAGEMENT                        = 120,
             _121_AUTH_INDICATORS                       = 121,
             _123_POS_INVOICE_DATA                      = 123,
             _123_DEPOSIT_CREDIT_AMOUNT                 = 123,
             _123_CRYPTO_SERVICE_MSG                    = 123,
             _124_POS_BATCH_DATA                        = 124,
             _124_ATM_DEPOSITORY_TYPE                   = 124,
             _125_POS_SETTLEMENT_DATA                   = 125,
             _125_ATM_ACCOUNT_INDICATOR                 = 125,
             _126_POS_PREAUTH_DATA                      = 126,
             _126_ATM_ADDITIONAL_DATA                   = 126;
    }

    public static class RspCode
    {
        public static final java.lang.String
             _N0_UNABLE_TO_AUTHORIZE                    = "N0",
             _88_SYSTEM_FAILURE                         = "88";
    }

    public static class SettlementCode
    {
        public static final java.lang.String
             _9_TOTALS_NOT_CHECKED                      = "9";
    }

    /**
     * These values are built with new String, so each is a distinct instance. Compare them with
     * equals, not with ==. The same holds for VisaEci, CAVVResult, Sign and most of the strings in
     * Constant.
     */
    public static class TranType
    {
        public static final java.lang.String
             _14_CASH_ADVANCE_ADJUSTMENT                = new String("14"),
             _80_MAIL                                   = new String("80"),
             _96_PIN_CHANGE                             = new String("96"),
             _97_PIN_UNBLOCK                            = new String("97");
    }

    /**
     * These are the keys of the table that getCryptoServiceMessage returns and
     * putCryptoServiceMessage accepts. putCryptoServiceMessage writes MCL first, then the other
     * seven in the order declared here.
     */
    public static class CryptoServiceMsg
    {
        public static final String
             MCL                                        = "MCL",
             RCV                                        = "RCV",
             ORG                                        = "ORG",
             SVR                                        = "SVR",
             KD                                         = "KD",
             CTP                                        = "CTP",
             CTR                                        = "CTR",
             ERF                                        = "ERF";

        public static class Mcl
        {
            public static final String
                 ESM                                    = "ESM",
                 KSM                                    = "KSM",
                 RSM                                    = "RSM",
                 RSI                                    = "RSI";
        }

        /**
         * These are values used under the ERF key of the crypto service message table.
         */
        public static class Erf
        {
            public static final String
                 C_CANNOT_PROCESS                       = "C",
                 F_FORMAT_ERROR                         = "F",
                 H_INVALID_RECEIVER_ORIGINATOR          = "H",
                 P_VALUE_MISMATCH                       = "P";
        }
    }

    /**
     * Electronic Commerce Indicators (ECI).
     */
    public static class VisaEci
    {
        public static final java.lang.String
             _0_NOT_ECT                                 = new String("0"),
             _5_SECURE_WITH_SET                         = new String("5"),
             _6_NONAUTH_WITH_SET                        = new String("6"),
             _7_NONAUTH_WITHOUT_SET                     = new String("7"),
             _8_NONSECURE                               = new String("8");
    }

    /**
     * Cardholder Authentication Verification Values (CAVV) Results.
     */
    public static class CAVVResult
    {
        public static final java.lang.String
             _0_NOT_VALIDATED_ERRONEOUS_DATA            = new String("0"),
             _1_FAILED_VALIDATION                       = new String("1"),
             _2_PASSED_VALIDATION                       = new String("2"),
             _3_ISSUER_INCOMPLETE                       = new String("3"),
             _4_ISSUER_ERROR                            = new String("4"),
             _5_ISSUER_NOT_PARTICIPATING                = new String("5"),
             _6_ISSUER_BIN_NOT_VERIFICATION             = new String("6");
    }

    /**
     * Holds the contents of field 53: characters 0–1 are the key type and characters 2–3 are the
     * key direction. The defaults are "00" and "01".
     */
    public static class SecurityRelatedControlInfo
    {
        private String key_type = "00";
        private String key_direction = "01";

        /**
         * data must have at least four characters, or substring throws
         * StringIndexOutOfBoundsException; a null argument throws NullPointerException. Any
         * characters after index 3 are ignored. Both constructors are package-private.
         */
        SecurityRelatedControlInfo(String data)
        {
            key_type	  = data.substring(0, 2);
            key_direction = data.substring(2, 4);
        }

        SecurityRelatedControlInfo(String in_key_type, String in_key_direction)
        {
            key_type	  = in_key_type;
            key_direction = in_key_direction;
        }

        public String getKeyType()
        {
            return key_type;
        }

        public String getKeyDirection()
        {
            return key_direction;
        }

        /**
         * Joins the two codes and resizes them to 16 characters with '0', the fixed length of
         * field 53. For example, "00" and "01" give the 4 characters "0001", padded to 16. Which
         * side gets the padding is decided by the last argument to Convert.resize.
         */
        public java.lang.String toString()
        {
            return Convert.resize(key_type + key_direction, 16, '0', true);
        }

        public static class KeyType
        {
            public static final String
                 _00_PIN   								    = "00",
                 _01_MAC   								    = "01";
        }

        public static class KeyDirection
        {
            public static final String
                 _01_OUTBOUND								= "01",
                 _02_INBOUND								= "02",
                 _03_BOTH 									= "03";
        }
    }

    /**
     * Per the existing comment, 120000 ms is 2 minutes and 600000 ms is 10 minutes. The Long
     * constants below are also in milliseconds: 30000 is 30 seconds and 900000 is 15 minutes.
     */
    public static class Constant
    {
        /*
         * In MilliSeconds.
         */
        public static final long
            RETENTION_PERIOD                            = 120000L,  //2Min. DO NOT CHANGE
            KEY_RETENTION_PERIOD                        = 600000L; //10Min. DO NOT CHANGE

        public static final java.lang.String
             REL_NR_60                                  = new String("60"),
             KEY_REQUEST                                = new String("161"),
             NEW_KEY                                    = new String("162"),
             FIELD_SEPARATOR                            = new String(" "),
             AUTHORISER_PRIMARY                         = new String("P"),
             CATEGORY                                   = new String("0");

        // 30 Second
        public static final java.lang.Long
             NWRK_MNG_MSG_TIMEOUT_PERIOD                = new Long(30000L),

             // 15 Minutes
             WAIT_TIME_FOR_0520_OR_0522_FROM_TM         = new Long(900000),  // In milliseconds

             // Give the other y-box 3 sec to initiate key exchange.
             KEY_EXCHANGE_INIT_WAIT_TIME  			    = new Long(3000L),

             // If we still do not have the right key after 15 seconds then initiate
             // our own key-exchange.
             KEY_EXCHANGE_WAIT_TIME						= new Long(15000L);

        public static class KeyName
        {
            public final static String
                SUFFIX_INBOUND_KWA  					= "_IKWA",
                SUFFIX_OLD_INBOUND_KWA 					= "_IOLD";
        }
    }

    public static class Sign
    {
        public final static java.lang.String
            DEBIT = new String("-"),
            CREDIT = new String("0");
    }


    /**
     * The states take the distinct values 0 to 4, with IDLE as 0. Any new state needs a value that
     * is not already used.
     */
    public static class CutoffState
    {
        public final static int IDLE = 0,
                                WF_0810 = 1,
                                WF_0510 = 2,
                                WF_0512 = 3,
                                WF_0510_AND_0512 = 4;
    }

    public static class SignOnState
    {
        public final static int IDLE = 0,
                                PENDING = 1;
    }

    public static class SignOffState
    {
        public final static int IDLE = 0,
                                PENDING = 1;
    }

    public static class EchoTestState
    {
        public final static int IDLE = 0,
                                PENDING = 1;
    }

    public static class Command
    {
        public final static String ECHO = "ECHO"; public final static String RESYNC = "RESYNC";
    }

    public static class NwrkMngInfoCode
    {
        public static final java.lang.String
             _161_CHANGE_KEY                       = "161",
             _162_NEW_KEY                          = "162",
             _163_VERIFY_KEY                       = "163",
             _201_INITIATE_CUTOFF                  = "201";
    }

    public static class PosEntryMode
    {
        public static class PanEntryMode
        {
             public static final java.lang.String
                  _80_ICC_FALLBACK                      = "80";
        }
    }


    /**
     * The header comes before the body on the wire, so it is parsed first. Its returned offset is
     * where the superclass starts parsing the bitmap body. The value returned is whatever the
     * superclass returns.
     */
    public int fromMsg(byte[] msg, int offset)
    throws XBitmapUnableToExtract, XStreamBase, XBelvidor
    {
        offset = header.fromMsg(msg, offset);
        return super.fromMsg(msg, offset);
    }

    /**
     * The body is built first, so a body construction failure throws before the header is
     * serialised. The header is then copied to the front. For example, a 12-byte header and a
     * 50-byte body give 62 bytes, with the body starting at index 12.
     */
    public byte[] toMsg() throws XBitmapUnableToConstruct, XBelvidor
    {
        byte[] msg = super.toMsg();
        byte[] hdr = header.toMsg();
        byte[] final_msg = new byte[msg.length + hdr.length];
        System.arraycopy(hdr, 0, final_msg, 0, hdr.length);
        System.arraycopy(msg, 0, final_msg, hdr.length, msg.length);
        return final_msg;
    }

    /**
     * Uses the same order as toMsg, header text then body text.
     */
    public String toString()
    {
        return header.toString() + super.toString();
    }


    /**
     * Stores the reference as given. A null header makes later toMsg, fromMsg and toString calls
     * fail with NullPointerException.
     */
    public void putHeader(Header header)
    {
         this.header = header;
    }

    public Header getHeader()
    {
        return header;
    }

    /**
     * Returns null when field 44 is absent. Otherwise it parses a new object from the field text,
     * so changes to the returned object do not reach the message until they are passed back
     * through the put method.
     */
    public final Base24AtmAdditionalResponseData getBase24AtmAdditionalResponseData()
            throws XBelvidor
    {
        String data = getField(44);
        if (data == null) return null;
        Base24AtmAdditionalResponseData addn_data = new Base24AtmAdditionalResponseData();
        addn_data.fromMsg(data);
        return addn_data;
    }

    /**
     * A null value clears field 44, so a later get returns null. This null-clears pattern holds
     * for every typed put method below.
     */
    public final void putBase24AtmAdditionalResponseData(Base24AtmAdditionalResponseData value)
    throws XBelvidor
    {
        if (value != null)
        {putField(44, Convert.getString(value.toMsg()));}
        else clearField(44);
    }

    /**
     * This getter also treats an empty string in field 48 as absent, while most of the other
     * getters check only for null. getBase24PosAdditionalData reads the same field 48, so the
     * caller picks the ATM or POS form.
     */
    public final Base24AtmAdditionalData getBase24AtmAdditionalData() throws XBelvidor
    {
        String data = getField(Bit._048_RETAILER_DATA);
        if (data == null || data.equals("")) return null;
        Base24AtmAdditionalData addn_data = new Base24AtmAdditionalData();
        addn_data.fromMsg(data);
        return addn_data;
    }

    public final void putBase24AtmAdditionalData(Base24AtmAdditionalData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._048_RETAILER_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._048_RETAILER_DATA);
    }

    public final Base24AtmTerminalData getBase24AtmTerminalData() throws XBelvidor
    {
        String data = getField(Bit._060_TERMINAL_DATA);
        if (data == null) return null;
        Base24AtmTerminalData term_data = new Base24AtmTerminalData();
        term_data.fromMsg(data);
        return term_data;
    }

    public final void putBase24AtmTerminalData(Base24AtmTerminalData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._060_TERMINAL_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._060_TERMINAL_DATA);
    }

    public final Base24AtmCardIssuerData getBase24AtmCardIssuerData() throws XBelvidor
    {
        String data = getField(Bit._061_CARD_ISSUER_DATA);
        if (data == null) return null;
        Base24AtmCardIssuerData issuer_data = new Base24AtmCardIssuerData();
        issuer_data.fromMsg(data);
        return issuer_data;
    }

    public final void putBase24AtmCardIssuerData(Base24AtmCardIssuerData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._061_CARD_ISSUER_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._061_CARD_ISSUER_DATA);
    }

    public final Base24OriginalDataElements getBase24OriginalDataElements() throws XBelvidor
    {
        String data = getField(90);
        if (data == null) return null;
        Base24OriginalDataElements orig_data = new Base24OriginalDataElements();
        orig_data.fromMsg(data);
        return orig_data;
    }

    public final void putBase24OriginalDataElements(Base24OriginalDataElements value) throws XBelvidor
    {
        if (value != null)
        {putField(90, Convert.getString(value.toMsg()));}
        else clearField(90);
    }

    /**
     * Uses the same empty-or-null check as the ATM form of field 48.
     */
    public final Base24PosAdditionalData getBase24PosAdditionalData() throws XBelvidor
    {
        String data = getField(Bit._048_RETAILER_DATA);
        if (data == null || data.equals("")) return null;
        Base24PosAdditionalData addn_data = new Base24PosAdditionalData();
        addn_data.fromMsg(data);
        return addn_data;
    }

    public final void putBase24PosAdditionalData(Base24PosAdditionalData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._048_RETAILER_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._048_RETAILER_DATA);
    }

    /**
     * Field 121 has no formatter registered in this class's template.
     */
    public final Base24PosAuthIndicators getBase24PosAuthIndicators() throws XBelvidor
    {
        String data = getField(Bit._121_AUTH_INDICATORS);
        if (data == null) return null;
        Base24PosAuthIndicators auth_indicators = new Base24PosAuthIndicators();
        auth_indicators.fromMsg(data);
        return auth_indicators;
    }

    public final void putBase24PosAuthIndicators(Base24PosAuthIndicators value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._121_AUTH_INDICATORS, Convert.getString(value.toMsg()));}
        else clearField(Bit._121_AUTH_INDICATORS);
    }

    /**
     * Field 123 is also where putCryptoServiceMessage writes, so the two uses of this field
     * exclude each other within one message.
     */
    public final Base24PosInvoiceData getBase24PosInvoiceData() throws XBelvidor
    {
        String data = getField(Bit._123_POS_INVOICE_DATA);
        if (data == null) return null;
        Base24PosInvoiceData invoice_data = new Base24PosInvoiceData();
        invoice_data.fromMsg(data);
        return invoice_data;
    }

    public final void putBase24PosInvoiceData(Base24PosInvoiceData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._123_POS_INVOICE_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._123_POS_INVOICE_DATA);
    }

    public final Base24PosBatchShiftData getBase24PosBatchShiftData() throws XBelvidor
    {
        String data = getField(Bit._124_POS_BATCH_DATA);
        if (data == null) return null;
        Base24PosBatchShiftData batch_data = new Base24PosBatchShiftData();
        batch_data.fromMsg(data);
        return batch_data;
    }

    public final void putBase24PosBatchShiftData(Base24PosBatchShiftData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._124_POS_BATCH_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._124_POS_BATCH_DATA);
    }

    public final Base24CardAcceptorNameLocation getBase24CardAcceptorNameLocation()
        throws XBelvidor
    {
        String data = getField(43);
        if (data == null) return null;
        Base24CardAcceptorNameLocation acceptor_name = new Base24CardAcceptorNameLocation();
        acceptor_name.fromMsg(data);
        return acceptor_name;
    }

    public final void putBase24CardAcceptorNameLocation(Base24CardAcceptorNameLocation value)
      throws XBelvidor
    {
        if (value != null)
        {putField(43, Convert.getString(value.toMsg()));}
        else clearField(43);
    }

    /**
     * This is the POS reading of field 61, which the ATM card issuer accessors also use.
     */
    public final Base24PosCardIssuerData getBase24PosCardIssuerData() throws XBelvidor
    {
        String data = getField(Bit._061_CARD_ISSUER_DATA);
        if (data == null) return null;
        Base24PosCardIssuerData issuer_data = new Base24PosCardIssuerData();
        issuer_data.fromMsg(data);
        return issuer_data;
    }

    public final void putBase24PosCardIssuerData(Base24PosCardIssuerData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._061_CARD_ISSUER_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._061_CARD_ISSUER_DATA);
    }

    public final Base24PosPreauthData getBase24PosPreauthData() throws XBelvidor
    {
        String data = getField(Bit._126_POS_PREAUTH_DATA);
        if (data == null) return null;
        Base24PosPreauthData preauth_data = new Base24PosPreauthData();
        preauth_data.fromMsg(data);
        return preauth_data;
    }

    public final void putBase24PosPreauthData(Base24PosPreauthData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._126_POS_PREAUTH_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._126_POS_PREAUTH_DATA);
    }

    public final Base24PosSettlementData getBase24PosSettlementData() throws XBelvidor
    {
        String data = getField(Bit._125_POS_SETTLEMENT_DATA);
        if (data == null) return null;
        Base24PosSettlementData settle_data = new Base24PosSettlementData();
        settle_data.fromMsg(data);
        return settle_data;
    }

    public final void putBase24PosSettlementData(Base24PosSettlementData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._125_POS_SETTLEMENT_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._125_POS_SETTLEMENT_DATA);
    }

    /**
     * This is the POS reading of field 60.
     */
    public final Base24PosTerminalData getBase24PosTerminalData() throws XBelvidor
    {
        String data = getField(Bit._060_TERMINAL_DATA);
        if (data == null) return null;
        Base24PosTerminalData term_data = new Base24PosTerminalData();
        term_data.fromMsg(data);
        return term_data;
    }

    public final void putBase24PosTerminalData(Base24PosTerminalData value) throws XBelvidor
    {
        if (value != null)
        {putField(Bit._060_TERMINAL_DATA, Convert.getString(value.toMsg()));}
        else clearField(Bit._060_TERMINAL_DATA);
    }

    public final Base24ReplacementAmounts getBase24ReplacementAmounts() throws XBelvidor
    {
        String data = getField(95);
        if (data == null) return null;
        Base24ReplacementAmounts replacement_amts = new Base24ReplacementAmounts();
        replacement_amts.fromMsg(data);
        return replacement_amts;
    }

    public final void putBase24ReplacementAmounts(Base24ReplacementAmounts value) throws XBelvidor
    {
        if (value != null)
        {putField(95, Convert.getString(value.toMsg()));}
        else clearField(95);
    }

    /**
     * Parses field 123 into key/value pairs. After the "CSM(" prefix, each pair is key, '/',
     * value, and a trailing space, and the loop stops once only the closing ")" is left. For
     * example, "CSM(MCL/KSM RCV/ABC )" (21 characters) gives MCL→KSM with offset moving to 12,
     * then RCV→ABC with offset moving to 20. Since 21 > 21 is false, the loop ends. If a key
     * appears twice, the later value replaces the earlier one in the Hashtable.
     */
    public final Hashtable getCryptoServiceMessage()
    throws XBelvidor
    {
        Hashtable hashtable = new Hashtable();
        String csm = null;
        try
        {
            // If the field is null or shorter than four characters, substring throws. That
            // exception is caught below and wrapped.
            csm = getField(Bit._123_CRYPTO_SERVICE_MSG);
            if (!"CSM(".equals(csm.substring(0, 4)))
             throw new XCryptoServiceMsgFormat("CSM(", csm);
            if (!")".equals(csm.substring(csm.length() - 1)))
             throw new XCryptoServiceMsgFormat(")", csm);

            // The condition stops the loop when only one character, the ")", is left after offset.
            // A last pair with no trailing space before ")" makes indexOf(' ') return -1 and
            // raises the format exception.
            for (int offset = 4; csm.length() > offset + 1;)
            {
                int offset_slash = csm.indexOf('/', offset);
                if (offset_slash == -1)
                    throw new XCryptoServiceMsgFormat("/", csm);
                int offset_blank = csm.indexOf(' ', offset);
                if (offset_blank == -1)
                    throw new XCryptoServiceMsgFormat(" ", csm);
                // If the next '/' lies past the next blank, substring gets a begin greater than
                // its end and throws. That exception reaches the general catch below.
                hashtable.put(csm.substring(offset, offset_slash), csm.substring(offset_slash + 1, offset_blank));
                offset = offset_blank + 1;
            }

            return hashtable;
        }
        catch (XCryptoServiceMsgFormat ex)
        {
            // This catch comes before the general Exception catch, so format errors are rethrown
            // as they are and not wrapped. fillInStackTrace resets the trace to this point first.
            ex.fillInStackTrace();
            throw ex;
        }
        catch (Exception ex)
        {
            // Wraps every other failure, keeps it as the cause, and carries the raw field text.
            // That text is null when the field was absent.
            XUnableToParseCryptoServiceMessage crypto_ex = new XUnableToParseCryptoServiceMessage(null, csm);
            crypto_ex.initCause(ex);
            throw crypto_ex;
        }
    }

    /**
     * Writes the table in the format getCryptoServiceMessage parses: "CSM(" followed by each pair
     * and a space, then ")". For example, {MCL=KSM, RCV=ABC} gives "CSM(MCL/KSM RCV/ABC )". Keys
     * not in the fixed list are ignored, and a null table throws NullPointerException.
     */
    public void putCryptoServiceMessage(Hashtable ht)
       throws XBelvidor
    {
        String csm = "CSM(";

        // MCL is written every time, whether or not the table holds it.
        csm += "MCL/" + (String)ht.get(Iso8583Base24.CryptoServiceMsg.MCL) + " ";
        // This removes MCL from the caller's own Hashtable, so the caller's table is changed once
        // this method returns.
        ht.remove(Iso8583Base24.CryptoServiceMsg.MCL);

        String[] csm_fields = {
                Iso8583Base24.CryptoServiceMsg.RCV,
                Iso8583Base24.CryptoServiceMsg.ORG,
                Iso8583Base24.CryptoServiceMsg.SVR,
                Iso8583Base24.CryptoServiceMsg.KD,
                Iso8583Base24.CryptoServiceMsg.CTP,
                Iso8583Base24.CryptoServiceMsg.CTR,
                Iso8583Base24.CryptoServiceMsg.ERF
            };

        // Walking a fixed array keeps the output order the same no matter how the Hashtable orders
        // its keys. Absent keys are skipped.
        for (int i = 0; i < csm_fields.length; ++i)
        {
            if (ht.containsKey(csm_fields[i]))
                csm += csm_fields[i] + "/" + (String)ht.get(csm_fields[i]) + " ";
        }

        csm += ")";

        putField(Bit._123_CRYPTO_SERVICE_MSG, csm);
    }

    /**
     * The constructor needs at least four characters. If field 53 is absent, substring on null
     * throws NullPointerException.
     */
    public SecurityRelatedControlInfo getSecurityRelatedControlInfo() throws XBelvidor
    {
        return new SecurityRelatedControlInfo(getField(53));
    }

    /**
     * toString always gives 16 characters, which fits the fixed length of field 53. A null
     * argument throws NullPointerException.
     */
    public void putSecurityRelatedControlInfo(SecurityRelatedControlInfo s) throws XBelvidor
    {
        putField(53, s.toString());
    }

    /**
     * Test harness.
     */
    public static void main1(String[] args) {
        // Builds a message with a POS header and a value in field 2, prints it, and then parses
        // its serialised bytes back into the same object. Any failure is printed with its stack
        // trace.
        try
        {
            // create a POS Iso8583Base24 message with a primary account number
            Iso8583Base24 base24 = new Iso8583Base24();
            Header pos_header = new Header();
            pos_header.putField(Header.Field.ISO_LITERAL, "ISO");
            pos_header.putField(Header.Field.PRODUCT_INDICATOR, "00");
            pos_header.putField(Header.Field.STATUS, "000");
            pos_header.putField(Header.Field.ORIGINATOR_CODE, "6");
            pos_header.putField(Header.Field.RESPONDER_CODE, "6");
            pos_header.putField(Header.Field.PRODUCT_INDICATOR, belvidor.realtime.base24.Header
            .ProductIndicator.POS);
            pos_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_60);
            base24.putHeader(pos_header);
            base24.putMsgType(256);
            base24.putField(2, "1111222233334444");
            System.out.println(base24);

            // get byte[] and reconstitute as new Iso8583Base24 object
            byte [] msg = base24.toMsg();
            base24.fromMsg(msg);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Calls getCryptoServiceMessage on a message with no fields set, so field 123 is missing the
     * "CSM(" form. The exception raised is printed.
     */
    public static void main(String[] args)
    {
        try
        {
            Iso8583Base24 base24 = new Iso8583Base24();
            base24.getCryptoServiceMessage();
        }
        catch (XBelvidor e)
        {
            System.out.println(e);
        }
    }

}
