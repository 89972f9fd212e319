package belvidor.realtime.base24;

import belvidor.realtime.sdk.util.EventIdCore;

/**
  * This is a "Well known" list of Event ID's. Use these if possible rather than
 	* making up you own event numbers. This will ensure that things that look at the 
 	* log can understand what has been logged if possible.
 	*/
public class EventId extends EventIdCore
{
	// INFO

	/**
	* Signed on to a remote node.
	*/
	public static final int SIGNED_ON										= 1073751824;

	/**
	* When BEM cut-off begins or ends (ie. Control decks can be down loaded 
	* at this point) 
	*/
	public static final int CUTOFF_SUCCESSFUL								= 1073751825;

	/**
	* When cut-off begins or ends that was initiated by a remote node (ie. 
	* Control decks can be down loaded at this point) 
	*/
	public static final int CUTOFF_FROM_REMOTE_SUCCESSFUL					= 1073751826;

	/**
	* A key exchange was initiated with a remote node.
	*/
	public static final int KEY_EXCHANGE_INITIATED							= 1073751827;

	/**
	* A key exchange was successfully completed with a remote node.
	*/
	public static final int KEY_EXCHANGE_SUCCESSFUL							= 1073751828;

	/**
	* The BEM Runtime parameters were loaded.
	*/
	public static final int RUNTIME_PARAMETERS_LOADED_BEM					= 1073751829;

	/**
	* The BICISO Runtime parameters were loaded.
	*/
	public static final int RUNTIME_PARAMETERS_LOADED_BICISO				= 1073751830;

	/**
	* Signed off event
	*/
	public static final int SIGNED_OFF                                		= 1073751831;

	// CRITICAL

	/**
	* Failure when signing on to a remote node.
	*/
	public static final int SIGN_ON_FAILED									= -2147473640;

	/**
	* Failure when signing off remote node
	*/
	public static final int SIGN_OFF_FAILED									= -2147473639;

	/**
	* When base24 fails to reply to an echo request from a remote node.
	*/
	public static final int ECHO_TEST_FAILED								= -2147473638;

	/**
	* Failure when signing on to remote node.
	*/
	public static final int SIGN_ON_FAILED_REPEAT							= -2147473637;

	/**
	* Provider received a network management message with an unsupported function code
	*/
	public static final int UNSUPPORTED_NMI									= -2147473636;

	/**
	* When Recon simulation level is set to 2 and an Acquirer Recon response is received
	* from a remote acquirer, Realtime must drop the message since Base24 already generated
	* and sent its own response.
	*/
	public static final int ACQUIRER_RECON_RSP_FROM_REMOTE_DROPPED			= -2147473635;

	/**
	* When Recon simulation level is set to 2 and an Issuer Recon response is received
	* from a remote acquirer, Realtime must drop the message since Base24 already generated 
	* and sent its own response.
	*/
	public static final int ISSUER_RECON_RSP_FROM_REMOTE_DROPPED			= -2147473634;

	/**
	* Realtime received an acquirer Recon response from a remote node and was unable to 
	* process it correctly.
	*/
	public static final int CANNOT_PROCESS_ACQUIRER_RECON_RSP_FROM_REMOTE	= -2147473633;

	/**
	* Realtime received an Issuer Recon response from a remote node and was unable to 
	* process it correctly.
	*/
	public static final int CANNOT_PROCESS_ISSUER_RECON_RSP_FROM_REMOTE		= -2147473632;

	/**
	* The local node was unable to send a reconciliation response to the remote node
	*/
	public static final int CANNOT_SEND_RECON_RSP_TO_REMOTE					= -2147473631;

	/**
	* A time-out occurred while Realtime was waiting for an acquirer reconciliation 
	* advice from Base24.
	*/
	public static final int TIME_OUT_WAITING_FOR_ACQUIRER_RECON_ADVICE		= -2147473630;

	/**
	* A time-out occurred while Realtime was waiting for an issuer reconciliation
	* advice from Base24.
	*/
	public static final int TIME_OUT_WAITING_FOR_ISSUER_RECON_ADVICE		= -2147473629;

	/**
	* Realtime can not process ATM request or response messages from the Interchange 
	* provider. All ATM messages should come from or be sent to a Switched provider
	* because Realtime handles only simple transaction authorization and financial 
	* IMF messages. Realtime does not support double online messages and doesn't support 
	* ATM balancing IMF messages, so a SWITCHED provider defined for ATM messages is 
	* always required.
	*/
	public static final int ATM_MSG_FROM_INTERCHANGE_NOT_SUPPORTED			= -2147473628;

	/**
	* Realtime can not process ATM request or response messages from Terminal Manager
	* because a SWITCHED provider is not defined.  Realtime does not handle double 
	* online messages and does not handle ATM balancing IMF messages and will leave 
	* the message transfer to the SWITCHED provider.  A SWITCHED provide passively forwards 
	* the messages to the receiving node and the receiving node will be responsible for 
	* the processing of the ATM message, including the generation of an ATM response for 
	* the request.
	*/
	public static final int ATM_MSG_FROM_TM_NOT_SUPPORTED					= -2147473627;

	/**
	* Realtime can not process this message type or this message is not supported
	*/
	public static final int MSG_TYPE_NOT_SUPPORTED							= -2147473626;

	/**
	* Realtime can not retrieve details from the runtime service database in order to  
	* generate a base24 hashtable for the mapping to the standard entities. Please check 
	* that the runtime.dat file is loaded on base.
	*/
	public static final int SINK_HASHTABLE_RETRIEVAL_FAILED					= -2147473625;

	/**
	* The key exchange rsp did not have the field present that was expected to be secured
	*/
	public static final int KEY_EXCHANGE_RSP_FIELD_NOT_PRESENT				= -2147473624;

	/**
	* Message format error.
	*/
	public static final int REJECTED_MESSAGE_FORMAT_ERROR					= -2147473623;

	/**
	* Security failure on field.
	*/
	public static final int REJECTED_MESSAGE_SECURITY_FAILURE				= -2147473622;

	/**
	* Field error as stated in the reason.
	*/
	public static final int FIELD_ERROR										= -2147473621;

	// WARNING

	/**
	* The maximum number of user parameters was exceeded in a runtime interchange profile.
	*/
	public static final int INCORRECT_NR_OF_USER_PARAMETERS					= -1073731796;

	/**
	* Realtime only currently supports one reconciliation entity for each network management
	* function code for each node.
	*/
	public static final int ADDITIONAL_RECON_ENTITIES_IGNORED				= -1073731795;

	/**
	* The user parameter found at the subscription in a runtime entity is incorrect.
	*/
	public static final int INVALID_USER_PARAMETER							= -1073731794;

	/**
	* The user parameter in a runtime interchange subscription has an incorrect length.
	*/
	public static final int INCORRECT_USER_PARAMETER_LENGTH					= -1073731793;

	/**
	* At least one of the subfields in the user parameter of an interchange subscription 
	* is incorrect.
	*/
	public static final int INCORRECT_ADDITIONAL_DATA_SUBFIELD				= -1073731792;

	/**
	* More than one additional data user parameter was used in a subscription of the 
	* interchange profile.
	*/
	public static final int INCOMPATIBLE_ADDITIONAL_DATA_USER_PARAMETER		= -1073731791;

	/**
	* The message received from Base24 crypto-service is not an expected crypto-service 
	* message.
	*/
	public static final int CRYPTO_SERVICE_MSG_FORMAT						= -1073731790;

	/**
	* The key exchange information is configured as user parameters on an interchange 
	* profile.  The user parameters are expected to be configured on the profile with 
	* the following format
	* MAC=12345678,PINUPDATE=99999999 ,NMI_KEY=12300=12345678.  The HEX value can also 
	* contain LMK encoded values U99999999.
	*/
	public static final int USER_PARAMETERS_NOT_CONFIGURED					= -1073731789;

	/**
	* The interchange record could not be retrieved from base24 which indicates that 
	* the WorkingKeyContainer could not be created.  A WorkingKeyContainer is used 
	* to build the eventCollection of working keys.
	*/
	public static final int INTERCHANGE_RECORD_RETRIEVAL_FAILED				= -1073731788;

	/**
	* Invalid security related control information.
	*/
	public static final int INVALID_SECURITY_RELATED_CONTROL_INFO			= -1073731787;

	/**
	* Key exchange failed because Realtime is missing the key to decrypt key.
	*/
	public static final int KEY_EXCHANGE_FAILED								= -1073731786;

	/**
	* Failed to generate key with Thales.
	*/
	public static final int KEY_GENERATION_FAILED							= -1073731785;

	/**
	* Realtime has a ZMK encrypted MAC present in the user parameters of an interchange 
	* profile and can not decrypt this key to validate MAC's on inbound messages.  
	* The problem will likely be caused by the fact that the LMK on the connecting host 
	* has changed.
	*/
	public static final int MAC_KEY_EXCHANGE_FAILED							= -1073731784;

	/**
	* Realtime can not authenticate the incoming message against the MAC value supplied
	*/
	public static final int MAC_AUTHENTICATION_FAILED						= -1073731783;

	/**
	* When MAC security is configured, Realtime expects that a MAC is present.
	*/
	public static final int MAC_MISSING										= -1073731782;

	/**
	* When a leader node updates its MAC, it needs to notify all slaves in the group of
	* the new MAC so that the slaves can generate their MAC keys.  This event is
	* raised when the new MAC could not be set on the local group and base24.
	*/
	public static final int UNABLE_TO_UPDATE_OLD_MAC						= -2147473605;

	/**
	* Message was typed to be not supported when received locally from the TM on 
	* the slave
	*/
	public static final int UNSUPPORTED_MESSAGE_FROM_TM_FOR_SLAVE			= -1073731780;

	/**
	* Message was typed to be not supported when received from BASE24 local node on 
	* the slave
	*/
	public static final int UNSUPPORTED_MESSAGE_FROM_BASE24_FOR_SLAVE		= -1073731779;

	/**
	* A network management raw recon request was received from BASE24 for a remote node
	* but the remote node is not configured to perform any reconciliation
	*/
	public static final int NO_RECON_ENTITIES_FOR_NODE						= -1073731778;

	/**
	* Message was not found in BASE24
	*/
	public static final int BASE24_BATCH_NOT_FOUND							= -1073731777;

	/**
	* Occurs when key exchange is requested and Realtime can not retrieve the working
	* keys from reconstructed MAC value and MAC key information.
	*/
	public static final int MAC_DATA_RETRIEVAL_FAILURE						= -1073731776;

	/**
	* A counter in the UDP packet did not increase consecutively
	*/
	public static final int RESYNC_COUNTER_ERROR							= -1073731775;

	/**
	* Failed to created persistant hastables. This may affect the stand alone capability as well as restartability of Realtime.
	*/
	public static final int ERROR_CREATING_PERSISTENT_HASHTABLES			= -1073731774;

	/**
	* Unsupported inbound NMI for the group node
	*/
	public static final int UNSUPPORTED_NMI_FOR_KEY_EXCHANGE_SLAVE			= -2147473597;

	/**
	* Unsupported inbound NMI for group node.
	*/
	public static final int UNSUPPORTED_NMI_FOR_KEY_EXCHANGE_MASTER			= -2147473596;

	/**
	* Key exchange failed because Base24 has not completed its key exchange
	*/
	public static final int WORKING_KEY_NOT_DEFINED							= -1073731771;

	/**
	* Unable to parse a crypto service message
	*/
	public static final int UNABLE_TO_PARSE_CRYPTO_SERVICE_MESSAGE			= -1073731770;

	/**
	* Key exchange error.
	*/
	public static final int KEY_EXCHANGE_ERROR								= -2147473593;

	/**
	* A new key load request has failed on the specified node because the node
	* is disconnected.
	*/
	public static final int NEW_KEY_LOAD_FAILED								= -1073731768;

	/**
	* The leader node relinquished its leadership
	*/
	public static final int RELINQUISHED_LEADERSHIP							= 1073751881;

	/**
	* The specified hashtable exceeded the hashtable synchronization thread sleep
	* interval during an iteration of its take cycle.  The probable cause of 
	* this event is that the hashtable synchronization policy was configured 
	* incorrectly
	*/
	public static final int HASHTABLE_SYNC_EXCEPTION						= -2147473590;



}
