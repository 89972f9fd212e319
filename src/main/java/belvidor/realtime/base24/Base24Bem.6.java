package belvidor.realtime.base24;

import java.util.Hashtable;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeSuccessful;
import belvidor.realtime.base24.eventrecorder.events.KeyGenerationFailed;
import belvidor.realtime.base24.eventrecorder.events.MacKeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.UnableToUpdateOldMac;
import belvidor.realtime.base24.eventrecorder.events.WorkingKeyNotDefined;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoDea1KeyUnknown;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsg;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsgHandler;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Interchange driver for the Base24 key exchange. It keeps the exchange counters and the RCV/ORG
 * values for both directions in fields, so each incoming exchange changes what the next outgoing
 * message carries.
 */
public class Base24Bem extends AInterchangeDriver8583
{

    /**
     * Sink keys sent to the remote, keyed by the first six characters of their check digits, the
     * same six that go into field 120 of the outgoing message.
     */
    TimedHashtable sink_key_hashtable = new TimedHashtable(600000L);
    private boolean has_xkey_sink = false;
    private boolean has_xkey_source = false;
    /**
     * Exchange counters are hex strings, 14 characters wide by default, and are bumped after each
     * successful load. The remote's CTP value replaces them when an incoming crypto service
     * message carries one.
     */
    private String key_exchange_source_ctp = "00000000000001";
    private String mac_key_exchange_ctp = "00000000000001";
    private String key_exchange_source_org = "0000";
    private String key_exchange_source_rcv = "1111";
    private String key_exchange_sink_ctp = "00000000000001";
    private String key_exchange_sink_org = "0000";
    private String key_exchange_sink_rcv = "1111";
    /**
     * kwa and old_kwa are fetched from the crypto configuration on first use, as "<interchange
     * name>_IKWA" and "_IOLD", and kept in these fields afterwards.
     */
    protected DesKwa kwa = null;
    protected DesKwa old_kwa = null;
    // object that gets and sets keys
    CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
    // needed for event recording
    protected InterchangeContext interchange_context = null;
    protected Base24HashtableManager hash_sync = null;

    /**
     * Precondition: kwa is not null. Key type "01" with direction "02" matches the source branch
     * of constructNodeExchangeKeyReqMsgToRemote, which treats every direction other than "01" as
     * source.
     */
    private Iso8583Base24 constructSourceNodeExchangeKwaMsgDetailsToRemote() throws Exception
    {
        Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
        // The stan is local time as hhmmss, so 14:05:09 gives "140509". Two messages built in the
        // same second share it.
        msg_to_remote.putField(11, new DateTime().get("hhmmss"));
        msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                "01", "02"));
        msg_to_remote.putField(120, kwa.getCheckDigits().substring(0, 6));
        Hashtable csm = new Hashtable();
        csm.put("MCL", "KSM");
        csm.put("RCV", key_exchange_source_rcv);
        csm.put("ORG", key_exchange_source_org);
        csm.put("KD", kwa.getValueUnderParent());
        // The MAC key carries the MAC counter, not the source counter, although both use the
        // source RCV and ORG.
        csm.put("CTP", mac_key_exchange_ctp);
        msg_to_remote.putCryptoServiceMessage(csm);
        return (msg_to_remote);
    }

    /**
     * Generates a new kwa for the specified interchange, keeps the previous
     * kwa value in the old kwa and builds the key exchange message that sends
     * the new kwa to the remote.
     * @param interchange
     * @return the key exchange message, or null if a key is not defined or the
     * new kwa could not be generated.
     */
    public Iso8583Base24 constructSourceNodeExchangeKwaMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
    {
        Iso8583Base24 msg_to_remote = null;

        String kwa_keyname = interchange.getName() + "_IKWA";
        if (kwa == null)
        {
            kwa = crypto_cfg_manager.getKwa(kwa_keyname);
            if (kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(kwa_keyname)
                }));
                return (null);
            }
        }
        //save the old value
        String kwa_value = kwa.getValueUnderParent();
        kwa.getCheckDigits();
        // always regenerate the KWA
        try
        {
            // If generation fails, old_kwa is not touched, so it keeps whatever it held before
            // this call.
            kwa.generate();
        } catch (Exception e)
        {
            recordEvent(new KeyGenerationFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    },
                    new String[]
                    {
                        "MAC key (Message Authentication Key)"
                    }));
            return (null);
        }

        String old_kwa_keyname = interchange.getName() + "_IOLD";
        // A missing old key is recorded, but the method does not return here. kwa already holds
        // the newly generated value at this point, and the method returns null.
        if (old_kwa == null)
        {
            old_kwa = crypto_cfg_manager.getKwa(old_kwa_keyname);
            if (old_kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(old_kwa_keyname)
                }));
            }
        }

        //
        // Keep the previous kwa value in the old kwa before sending the new
        // kwa to the remote.
        //
        if (old_kwa != null)
        {
            // old_kwa must take the previous value before the message goes out, so the remote
            // never sees a new kwa while old_kwa still holds the value from before.
            old_kwa.loadEncrypted(kwa_value);
            msg_to_remote = constructSourceNodeExchangeKwaMsgDetailsToRemote();
        }
        return (msg_to_remote);
    }

    /**
     * Builds the kwa key exchange message again from the current kwa, without
     * generating a new kwa.
     */
    public Iso8583Base24 constructSourceNodeExchangeKwaMsgToRemoteAfterTimeout(AInterchangeDriverEnvironment interchange) throws Exception
    {
        // This builds the message from the kwa as it stands. It neither generates a new key nor
        // touches old_kwa, so a resend carries the same key and check digits as the last attempt.
        Iso8583Base24 msg_to_remote = null;
        String kwa_keyname = interchange.getName() + "_IKWA";

        if (kwa == null)
        {
            kwa = crypto_cfg_manager.getKwa(kwa_keyname);
            if (kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(kwa_keyname)
                }));
                return (null);
            }
        }
        msg_to_remote = constructSourceNodeExchangeKwaMsgDetailsToRemote();
        return (msg_to_remote);
    }

    /**
     * Generates a new KWP for this interchange and sink and builds the message
     * that sends it to the remote.
     */
    public Iso8583Base24 constructSinkNodeExchangeKwpMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
    {
        Iso8583Base24 msg_to_remote = null;
        //
        // generate the kwp for the interchange and sink
        //
        boolean gen_node_kwp = true;
        try
        {
            // On failure, null is returned and neither the table nor hash_sync is changed.
            interchange.generateSinkNodeKwp();
        } catch (Exception e)
        {
            gen_node_kwp = false;
            recordEvent(e);
            recordEvent(new KeyGenerationFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    },
                    new String[]
                    {
                        "sink node key (Acquirer Working Key)"
                    }));
        }
        if (gen_node_kwp)
        {
            //
            // generate the message
            //
            DesKwp sink_node_key = interchange.getSinkNodeKwp();
            DateTime date_time_local = new DateTime();
            msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
            msg_to_remote.putField(11, date_time_local.get("hhmmss"));
            msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                    "00", "01"));
            msg_to_remote.putField(120, sink_node_key.getCheckDigits().substring(0, 6));
            Hashtable csm = new Hashtable();
            csm.put("MCL", "KSM");
            csm.put("RCV", key_exchange_sink_rcv);
            csm.put("ORG", key_exchange_sink_org);
            csm.put("KD", sink_node_key.getValueUnderParent());
            csm.put("CTP", key_exchange_sink_ctp);
            msg_to_remote.putCryptoServiceMessage(csm);

            // remember the key by its check digits and sync it
            String key = sink_node_key.getCheckDigits().substring(0, 6);
            String value = sink_node_key.getValueUnderParent();
            sink_key_hashtable.put(key, value);

            // hash_sync starts out null and must be set before a sink key exchange succeeds, or
            // this line throws.
            hash_sync.addPutOperation("sink_key_hashtable", key, value);
        }
        return (msg_to_remote);
    }

    public Iso8583Base24 constructKeyExchangeNwrkMsgToRemote() throws Exception
    {
        DateTime date_time_gmt = new DateTime((long) 0);
        Iso8583Base24 msg_to_remote = new Iso8583Base24();

        msg_to_remote.putHeader(constructHeaderForNwkReqMsg());
        // 2048 is 0x0800, the network management request type.
        msg_to_remote.putMsgType(2048);
        msg_to_remote.putField(7, date_time_gmt.get("MMddHHmmss"));
        // Field 70 is "162" for a key sent to the remote. constructNodeExchangeKeyReqMsgToRemote
        // overwrites it with "161" for a key request.
        msg_to_remote.putField(70, "162");
        return (msg_to_remote);
    }

    /**
     * Builds a message to request a new key of the given type and direction
     * from the remote.
     */
    protected Iso8583Base24 constructNodeExchangeKeyReqMsgToRemote(String key_type, String key_direction) throws Exception
    {
        // construct the message
        Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
        msg_to_remote.putField(70, "161");
        DateTime date_time_local = new DateTime();
        msg_to_remote.putField(11, date_time_local.get("hhmmss"));
        msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                key_type, key_direction));
        Hashtable csm = new Hashtable();
        csm.put("MCL", "RSI");
        // The constant-first equals also sends a null direction to the source branch.
        if ("01".equals(key_direction))// direction "01" uses the sink exchange values
        {
            csm.put("RCV", key_exchange_sink_rcv);
            csm.put("ORG", key_exchange_sink_org);
        } else
        {
            csm.put("RCV", key_exchange_source_rcv);
            csm.put("ORG", key_exchange_source_org);
        }
        csm.put("SVR", "");

        msg_to_remote.putCryptoServiceMessage(csm);
        return (msg_to_remote);
    }

    /**
     * Loads a new kwa received from the remote and fills the crypto service
     * message of the response.
     */
    private void processNewIncomingSourceKWA(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put("RCV", key_exchange_source_rcv);
        crypto_service_message.put("ORG", key_exchange_source_org);

        // With MACing disabled, the reply is an ESM with ERF "C". Neither kwa nor old_kwa is
        // changed, and field 39 is not set.
        if (!isMACingEnabled())
        {
            recordEvent(new MacKeyExchangeFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    }));
            crypto_service_message.put("MCL", "ESM");
            crypto_service_message.put("ERF", "C");
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            String kwa_keyname = interchange.getName() + "_IKWA";
            if (kwa == null)
            {
                kwa = crypto_cfg_manager.getKwa(kwa_keyname);
                if (kwa == null)
                {
                    recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                    {
                        new CryptoKeyContext(kwa_keyname)
                    }));
                    // The interchange_context field is used here, while other events in this
                    // method build a new context from the interchange name.
                    recordEvent(new KeyExchangeFailed(new AContext[]
                            {
                                interchange_context
                            },
                            new String[]
                            {
                                "MAC key (Message Authentication Key)"
                            }));
                    crypto_service_message.put("MCL", "ESM");
                    crypto_service_message.put("ERF", "C");
                    msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                    return;
                }
            }
            if (kwa != null)
            {
                // Keep the current kwa value in old_kwa before loading the
                // new kwa value.
                try
                {
                    String old_kwa_keyname = interchange.getName() + "_IOLD";
                    // If old_kwa is unavailable or fails to load, this is only recorded. Loading
                    // the new kwa still goes ahead.
                    if (old_kwa == null)
                    {
                        old_kwa = crypto_cfg_manager.getKwa(old_kwa_keyname);
                        if (old_kwa == null)
                        {
                            recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                            {
                                new CryptoKeyContext(old_kwa_keyname)
                            }));
                            recordEvent(new UnableToUpdateOldMac(new AContext[]
                                    {
                                        interchange_context
                                    }));
                        }
                    }
                    // copy the previous kwa value to old_kwa
                    if (old_kwa != null)
                    {
                        // The copy happens before the new key is loaded. If the load below then
                        // fails, old_kwa already equals the current kwa, and kwa keeps its value.
                        old_kwa.loadEncrypted(kwa.getValueUnderParent());
                    }
                } catch (XCrypto ex)
                {
                    recordEvent(new UnableToUpdateOldMac(new AContext[]
                            {
                                interchange_context
                            }));
                }
                // load the new key
                try
                {
                    // The check digits come from the remote and are passed with the key to
                    // loadEncrypted. An XCrypto failure here sends an ESM and returns before the
                    // timer stop and the counter bump.
                    kwa.loadEncrypted(new_key, check_digits);
                } catch (XCrypto ex)
                {
                    recordEvent(new KeyExchangeFailed(new AContext[]
                            {
                                interchange_context
                            },
                            new String[]
                            {
                                "MAC key (Message Authentication Key)"
                            }));
                    crypto_service_message.put("MCL", "ESM");
                    crypto_service_message.put("ERF", "C");
                    msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                    return;
                }
                // The inbound MAC exchange timer is stopped only after the key has loaded.
                outgoing_action.putTimerAction(new Action.Timer("inbound mac key exchange", Action.Timer.STOP, null));
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            new InterchangeContext(interchange.getName())
                        },
                        new String[]
                        {
                            "MAC key (Message Authentication Key)"
                        }));

                // The new key reaches the active-active partner only when the node is
                // active-active and relaying key sync is enabled. Otherwise only this node holds
                // it.
                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        if (kwa != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwa.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                // increment the MAC key exchange counter (hex)
                int temp = Integer.parseInt(mac_key_exchange_ctp, 16) + 1;

                // The padding width is taken from key_exchange_source_ctp, not from the MAC
                // counter itself.
                mac_key_exchange_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(),
                        key_exchange_source_ctp.length(), '0', false);

                // Field 39 "00" is set only on success. The ESM replies leave field 39 as it was.
                msg_to_remote.putField(39, "00");
                crypto_service_message.put("MCL", "RSM");
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);

            }
        }
    }

    /**
     * Loads an issuer working key sent by the remote and fills the reply's crypto service message:
     * RSM with field 39 "00" on success, ESM with ERF "C" otherwise.
     */
    private void processNewIncomingSourceKWP(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws XBelvidor, Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put("RCV", key_exchange_source_rcv);
        crypto_service_message.put("ORG", key_exchange_source_org);

        //
        // try load the key
        //
        DesKwp source_node_key = interchange.getSourceNodeKwp();
        if (source_node_key == null)
        {
            recordEvent(new WorkingKeyNotDefined(new AContext[]
                    {
                        interchange_context
                    },
                    new String[]
                    {
                        "source node key (Issuer Working Key)"
                    }));
            crypto_service_message.put("MCL", "ESM");
            crypto_service_message.put("ERF", "C");
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            // On a false return, has_xkey_source and the source counter stay unchanged.
            if (interchange.loadSourceNodeKwp(new_key, check_digits))
            {
                has_xkey_source = true;
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            "source node key (Issuer Working Key)"
                        }));

                // Same hex increment as the MAC counter, for example "000000000000FF" gives
                // "00000000000100".
                int temp = Integer.parseInt(key_exchange_source_ctp, 16) + 1;
                key_exchange_source_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(),
                        key_exchange_source_ctp.length(), '0', false);

                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        DesKwp kwp = interchange.getSourceNodeKwp();
                        if (kwp != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                crypto_service_message.put("MCL", "RSM");
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                msg_to_remote.putField(39, "00");

            } else
            {
                recordEvent(new KeyExchangeFailed(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            "source node key (Issuer Working Key)"
                        }));
                crypto_service_message.put("MCL", "ESM");
                crypto_service_message.put("ERF", "C");
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
            }
        }
    }

    /**
     * Loads an acquirer working key sent by the remote. The replies follow
     * processNewIncomingSourceKWP, but the counter and flag updated are the sink ones.
     */
    private void processNewIncomingSinkKWP(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws XBelvidor, Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put("RCV", key_exchange_source_rcv);
        crypto_service_message.put("ORG", key_exchange_source_org);

        //
        // try load the key
        //
        DesKwp sink_node_key = interchange.getSinkNodeKwp();

        if (sink_node_key == null)
        {
            recordEvent(new WorkingKeyNotDefined(new AContext[]
                    {
                        interchange_context
                    },
                    new String[]
                    {
                        "sink node key (Acquirer Working Key)"
                    }));
            crypto_service_message.put("MCL", "ESM");
            crypto_service_message.put("ERF", "C");
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            // On a false return, has_xkey_sink and the sink counter stay unchanged.
            if (interchange.loadSinkNodeKwp(new_key, check_digits))
            {
                has_xkey_sink = true;
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            "sink node key (Acquirer Working Key)"
                        }));

                int temp = Integer.parseInt(key_exchange_sink_ctp, 16) + 1;
                key_exchange_sink_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(),
                        key_exchange_sink_ctp.length(), '0', false);

                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        DesKwp kwp = interchange.getSinkNodeKwp();
                        if (kwp != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                crypto_service_message.put("MCL", "RSM");
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                msg_to_remote.putField(39, "00");

            } else
            {
                recordEvent(new KeyExchangeFailed(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            "sink node key (Acquirer Working Key)"
                        }));
                crypto_service_message.put("MCL", "ESM");
                crypto_service_message.put("ERF", "C");
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
            }
        }
    }

    /**
     * Copies the remote's addressing into the source fields. A message without a crypto service
     * message leaves every field unchanged.
     */
    private void updateSourceVariablesFromCryptoServiceMessage(Iso8583Base24 msg) throws XCryptoServiceMsgFormat, XBelvidor
    {

        Hashtable csm = msg.getCryptoServiceMessage();
        if (csm == null)
        {
            return; /* Its ok, we just return */

        }
        // Extract data from the ECSM into local variables.
        // The remote's RCV is our ORG and the remote's ORG is our RCV.
        if (!csm.containsKey("RCV"))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.RCV", msg.getField(123));
        }
        String temp = (String) csm.get("RCV");
        if (temp != null)
        {
            key_exchange_source_org = temp;
        }

        if (!csm.containsKey("ORG"))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.ORG", msg.getField(123));
        }
        temp = (String) csm.get("ORG");
        if (temp != null)
        {
            key_exchange_source_rcv = temp;
        }
        // Field 53 must be present and hold at least two characters, or this throws. Note that RCV
        // and ORG have already been updated by then.
        String key_type = msg.getField(53).substring(0, 2);

        // key type "01" is the mac key
        if ("01".equals(key_type))
        {
            temp = (String) csm.get("CTP");
            if (temp != null)
            {
                mac_key_exchange_ctp = temp;
            }
        } else
        {
            temp = (String) csm.get("CTP");
            if (temp != null)
            {
                key_exchange_source_ctp = temp;
            }
        }
    }

    /**
     * Sink counterpart of the source update. It has a single sink counter and does not look at
     * field 53.
     */
    private void updateSinkVariablesFromCryptoServiceMessage(Iso8583Base24 msg) throws XCryptoServiceMsgFormat, XBelvidor
    {
        Hashtable csm = msg.getCryptoServiceMessage();
        if (csm == null)
        {
            return; /* Its ok, we just return */

        }
        // Extract data from the ECSM into local variables.
        // The remote's RCV is our ORG and the remote's ORG is our RCV.

        if (!csm.containsKey("RCV"))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.RCV", msg.getField(123));
        }
        String temp = (String) csm.get("RCV");
        if (temp != null)
        {
            key_exchange_sink_org = temp;
        }

        if (!csm.containsKey("ORG"))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.ORG", msg.getField(123));
        }
        temp = (String) csm.get("ORG");
        if (temp != null)
        {
            key_exchange_sink_rcv = temp;
        }

        temp = (String) csm.get("CTP");
        if (temp != null)
        {
            key_exchange_sink_ctp = temp;
        }

    }

    /**
     * Builds the Base24 ATM request for the remote. The message type and the fields copied below
     * are taken unchanged from the transaction manager's message; the remaining fields are built
     * by the helpers that follow.
     */
    public Iso8583Base24 processAtmTranReqFromTranmgr(Iso8583Post msg) throws Exception
    {
        Iso8583Base24 msg_to_remote = new Iso8583Base24();
        msg_to_remote.putHeader(constructAtmHeaderSinkNode());
        msg_to_remote.putMsgType(msg.getMsgType());

        msg_to_remote.copyFieldFrom(4, msg);
        msg_to_remote.copyFieldFrom(7, msg);
        msg_to_remote.copyFieldFrom(11, msg);
        msg_to_remote.copyFieldFrom(12, msg);
        msg_to_remote.copyFieldFrom(13, msg);
        msg_to_remote.copyFieldFrom(23, msg);
        msg_to_remote.copyFieldFrom(32, msg);
        msg_to_remote.copyFieldFrom(42, msg);
        msg_to_remote.copyFieldFrom(49, msg);

        constructSinkProcessingCodeToRemote(msg, msg_to_remote);
        constructSinkDateCapturefromDateSettlementToRemote(msg, msg_to_remote);
        constructTrack2ToRemote(msg, msg_to_remote);
        constructRetrievalRefNrToRemoteSink(msg, msg_to_remote);
        constructCardAcceptorTermIdToRemote(msg, msg_to_remote);
        constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
        constructAtmAdditionalDataToRemote(msg, msg_to_remote);
        constructPinDataToRemote(msg, msg_to_remote);
        addAdditionalAmountsToRemoteMessage(msg, msg_to_remote);
        constructSinkATMTerminalDataToRemote(msg, msg_to_remote); // TERMINAL_DATA
        constructSinkReceivingInstIdCodeToRemote(msg, msg_to_remote); //RECEIVING_INST_ID_CODE sink
        constructAccountId1ToRemote(msg, msg_to_remote);
        constructAccountId2ToRemote(msg, msg_to_remote);
        constructField124ATM0200ToRemote(msg, msg_to_remote);
        constructAtmTokenDataToRemoteSink(msg, msg_to_remote);

        return (msg_to_remote);
    }

}
