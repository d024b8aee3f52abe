/*
 * Turns command results into numbered protocol lines and writes them to a Writer, or passes
 * everything on to a parent session when built as a delegate. Responses are held one deep: each
 * sendResponse or sendResponseFor writes the previously held response as a continuation line,
 * endPendingResponse writes it early, and finishCommand writes the last one as the final line, so
 * a command's output only ends once finishCommand runs. reportResponse builds each line from a
 * static table of descriptions filled on first use, and writeLine adds the command ID prefix,
 * writes and flushes, then lets logResponse copy the line to the log. Text put into the
 * accumulator from getStringWriter goes out as a 347 block through flushStringWriter. As a
 * Runnable, run needs setCommandContext first; it then dispatches the command and completes its
 * output.
 */
package unnamed;

import com.brinono.cgate.cmd.CommandInterfaceException;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Class for format of command response messages.
 * <br><br>
 * Methods in this class are called to report command progress and results.
 * This class applies the protocol specific response types and formatting,
 * then writes the response out to some output device.
 */
public class CommandSession implements Runnable
{
    /**
     * Response codes used for 100-series responses are informational
     * and provide no status or completion information.
     */

    /** Help response. */
    public final static int CMS_HELP=101;
    /** Commandfile commands */
    public final static int HST_START_COMMAND_FILE=110;
    /** Commandfile commands */
    public final static int HST_END_COMMAND_FILE=111;
    /** Commandfile commands */
    public final static int HST_COMMAND_FILE_COMMAND=112;
    /**
     * Codes from here to 136, like most constants below, have no entry in the message table built
     * by reportResponse. Their lines carry only the code and the caller's message.
     */
    public final static int INFO_120=120;
    public final static int INFO_121=121;
    public final static int INFO_122=122;
    public final static int INFO_123=123;
    public final static int INFO_124=124;
    public final static int INFO_125=125;
    public final static int INFO_126=126;
    public final static int INFO_127=127;
    public final static int INFO_128=128;
    public final static int INFO_129=129;
    public final static int INFO_130=130;
    public final static int INFO_131=131;
    public final static int INFO_132=132;
    /** One catalog number line of a catalog number listing. */
    public final static int PP_CATALOG_NUMBER=133;
    public final static int INFO_134=134;
    public final static int INFO_135=135;
    public final static int INFO_136=136;
    /** Debug output */
    public final static int SYS_DEBUG=191;

    /**
     * Response codes used for 200-series responses indicate successful completion
     * of commands, and return additional result data.
     */

    public final static int STS_OK=200;
    /**
     * Has table text, so as a final line with no message it reads "201 Service ready." and with
     * message x it reads "201 Service ready: x".
     */
    public final static int CMS_SERVICE_READY=201;
    /** Done. */
    public final static int STS_DONE=202;
    public final static int HST_MACRO=203;
    /**
     * Table text is "Closing connection"; as a continuation line with message x it reads
     * "204-Closing connection: x".
     */
    public final static int CONN_CLOSING_CONNECTION=204;
    public final static int SYS_RESTART_CONFIRMED=205;
    public final static int SYS_SHUTDOWN_CONFIRMED=206;
    /** Command was stopped. */
    public final static int STS_STOPPED=207;
    /**
     * No table text, so its line is just the code, the separator and the message; with message x
     * as the last line that is "208 x".
     */
    public final static int STS_208=208;
    public final static int HST_ACCESS_LEVEL=210;
    /**
     * Its table text ends in "to", so the caller's message completes it after a colon: message 7
     * written as the last line gives "211 Access level set to: 7".
     */
    public final static int HST_ACCESS_LEVEL_SET=211;
    /**
     * Listed with an empty text, so the message follows the separator directly: sendResponse(225,
     * "x") written as a continuation gives "225-x". The same holds for 226, for 301, and for 300
     * when no item is shown.
     */
    public final static int PARAM_READ_COMMAND_RESPONSE_S=225;
    public final static int PARAM_READ_COMMAND_RESPONSE_M=226;
    /**
     * 230 to 232, like 208, have no table entry at all, so their lines take the same layout as the
     * empty-text codes.
     */
    public final static int STS_230=230;
    public final static int STS_231=231;
    public final static int STS_232=232;

    /**
     * Response codes used for 300-series responses are intermediate, and the
     * title of the response will always be followed by some parameter values.
     */

    public final static int HST_GUI_VERSION=300;
    public final static int HST_GUI_DATE=301;
    /**
     * In this series only 300 and 301 are in the table, both with empty text; the codes from 302
     * to 344 have no entry.
     */
    public final static int DATA_302=302;
    public final static int DATA_303=303;
    public final static int DATA_304=304;
    public final static int FILE_LISTING=305;
    public final static int DATA_306=306;
    public final static int FILE_SUCCESSFUL=315;
    public final static int FILE_UNSUCCESSFUL=316;
    public final static int DATA_320=320;
    public final static int DATA_321=321;
    public final static int DATA_322=322;
    public final static int DATA_323=323;
    public final static int DATA_324=324;
    public final static int DATA_325=325;
    public final static int DATA_326=326;
    public final static int DATA_327=327;
    public final static int SYS_DIFFERENCES= 342;
    public final static int MOB_SINGLE_PIXEL_UPDATE_REJECTED= 343;
    public final static int MOB_MULTIPLE_PIXEL_UPDATE_REJECTED= 344;

    /**
     * Response codes used for 400-series responses indicate errors of various
     * types during command processing.
     */

    public final static int CMS_SYNTAX_ERROR=400;
    /**
     * With message x as a continuation line this reads "401-Bad object or device ID: x"; with a
     * null message as the last line it reads "401 Bad object or device ID.".
     */
    public final static int mmB_BAD_UNIT_ID=401;
    /**
     * Its table text ends in "by", so the caller's message continues the phrase after a colon, as
     * in "402 Operation not supported by: x".
     */
    public final static int MMB_UNSUPPORTED_OPERATION =402;
    public final static int OTA_UNSUPPORTED_RAMP_LEVEL=403;
    public final static int OTA_UNSUPPORTED_RAMP_TIME=404;
    public final static int CMS_PARAMETER_OUT_OF_RANGE=405;
    public final static int HST_NEW_COMMAND_ERROR=406;
    public final static int  MMB_SCENE_ERROR=407;
    public final static int  CMS_OPERATION_FAILED=408;
    /**
     * Its table text "Macro command error at" is likewise completed by the caller's message after
     * a colon.
     */
    public final static int HST_MACROCMDERR=410;
    public final static int ERROR_411=411;
    public final static int ERROR_412=412;
    public final static int HST_MACROFILENOTFOUND=413;
    public final static int CONN_ACCESS_DENIED=420;
    public final static int CONN_NOT_EXIST=422;
    public final static int CONN_PASSWORD_MISMATCH=422;
    public final static int ERROR_425=425;
    public final static int ERROR_426=426;
    public final static int ERROR_427=427;
    public final static int  CMS_PASSWORD_MISMATCH=430;
    public final static int ERROR_431=431;
    public final static int ERROR_432=432;
    public final static int ERROR_442=442;
    public final static int ERROR_444=444;
    /**
     * The prompt codes from 460 to 472 have no table text, so their lines carry only the code, the
     * separator and the message.
     */
    public final static int PROMPT_RESYNC_WITH_PRIMARY=460;
    public final static int PROMPT_CONTINUE_WITH_BIU=461;
    public final static int PROMPT_ENTER_FORMS_DLL_PASSWORD=462;
    public final static int PROMPT_FORMS_DLL_REJECTED_SECOND=463;
    public final static int PROMPT_FORMS_DLL_REJECTED_THIRD=464;
    public final static int PROMPT_FORMS_DLL_INCORRECT=465;
    public final static int PROMPT_SERVER_SUCCESSFUL=466;
    public final static int PROMPT_SERVER_FAILED=467;
    public final static int PROMPT_REPLACE_CLIPBOARD=468;
    public final static int PROMPT_REPLACE_FILE= 469;
    public final static int PROMPT_REINITIALISE_NET= 470;
    public final static int PROMPT_BAD_PPTP_CODE =471;
    public final static int PROMPT_LAST_BIU  =472;
    /**
     *  500-series error codes (fatal/environmental/internal) are used for serious errors
     * during operation of the services.
     */

    /** Internal error. */
    public final static int SYS_INTERNAL_ERROR=500;
    public final static int MMB_NETWORK_UNAVAILABLE=520;
    public final static int MMB_UNIT_UNAVAILABLE=521;
    public final static int MMB_UNIT_ERROR=522;
    public final static int  MMB_NETWORK_ERROR=523;
    /**
     * 524 has no table text, unlike 500 and 520 to 523.
     */
    public final static int  MMB_WAN_SERVER_ERROR =524;

    /**
     *  600-series response codes are prompts, prompting the user for additional information.
     */

    /** Critical operation. Type CONFIRM to continue */
    public final static int  CMS_CONFIRM_CRITICAL_OP=600;

    /**
     * 700-series responses indicate that objects are unavailable or cannot
     * be found.
     */

    public final static int SYS_SHUTTING_DOWN =700;
    /**
     * No code from 700 upward is in the description table, so sendResponse(700, "x") written as
     * the last line gives "700 x".
     */
    public final static int  SYS_RESTARTING=701;
    public final static int  CMS_CONTAINER_OFFLINE=720;
    public final static int CONN_P2POW_UNREACHABLE=730;
    public final static int  CONN_P2PUN_UNREACHABLE=731;
    public final static int  CONN_P2PPRI_UNREACHABLE=732;
    public final static int  CONN_MAX_DOWNLOAD_TIMEOUT_EXCEED=733;
    public final static int  CONN_SERVER_UNREACHABLE=734;
    public final static int  CONN_MODEM_UNREACHABLE=735;
    public final static int  CONN_INTERNET_UNREACHABLE=736;
    public final static int  CONN_FIRMWARE_DOWNLOAD_FAILED=737;
    public final static int   HANDSHAKE_FAILED_NUM_HANDSHAKES=740;
    public final static int   HANDSHAKE_FAILED_NUM_BYTES =741;

    /**
     * Codes from 761 upward return status and general information.
     */

    public final static int RTC_RECOVERY_SUCCESSFUL=761;
    public final static int  RTC_BIU_INIT_FAILED=762;
    public final static int  RTC_RECEIVE_INIT_FAILED=763;
    public final static int RTC_L5_UNIT_UNSUPPORTED=765;
    public final static int FILE_DOES_NOT_EXIST=770;
    public final static int FILE_CANT_BE_OPENED=771;
    public final static int FILE_CANT_BE_DELETED=772;
    public final static int FILE_DIR_CANT_BE_CREATED=775;
    public final static int  LID_NAME_TABLE_INSERT_SUCCESS=781;
    public final static int LID_NAME_TABLE_INSERT_FAIL=782;
    public final static int LID_TABLE_DEL_SUCCESS=783;
    public final static int LID_TABLE_DEL_FAIL=784;
    public final static int LID_TABLE_CLEAR_SUCCESS=785;
    public final static int LID_UNIT_RESPONSE=790;
    public final static int FILE_COMPRESSION_SUCCESSFUL=800;
    public final static int FILE_COMPRESSION_FAIL=801;
    public final static int FILE_COMPRESSION_OUTPUT_INVALID=802;
    public final static int FILE_COMPRESSION_WRITE_FAIL=803;
    public final static int FILE_EXTRACTION_SUCCESSFUL=804;
    public final static int FILE_EXTRACTION_FAIL=805;
    public final static int FILE_INSUFFICIENT_MEMORY=806;
    public final static int FILE_INSUFFICIENT_PERMISSION=807;
    public final static int FILE_EXTRACTION_WRITE_FAIL=808;
    public final static int FILE_DIRECTORY_NOT_FOUND=810;
    public final static int FILE_SYNTAX_ERROR=811;
    public final static int HEX_TO_BIN_SUCCESSFUL=812;
    public final static int RTC_BIU_LOCKED=820;
    public final static int THREE_BIU_LOCK=821;
    public final static int USER_QUIT=822;
    public final static int ONE_BIU_LOCK=823;
    public final static int RTC_NO_CHANGE_IN_LEVELS_TABLES=824;
    public final static int RTC_LEVELS_TABLE_LOADED=825;
    public final static int RTC_SYNC_SUCCESSFUL=826;
    public final static int  SYS_START_VERSION_UNL=827;
    public final static int SYS_BAUD_RATE=828;
    public final static int SYS_UPDATE_RESOURCE_PROG=829;
    public final static int  SYS_START_VERSION_NUM=830;
    public final static int SYS_HANDSHAKE_DONE=831;
    public final static int SYS_UPDATE_FACTORY_PROG=832;
    public final static int SYS_UPDATE_STD_UNL_SYMBOL_LIB=833;
    public final static int  CHECKSUM_AFTER_SYMBOL=834;
    public final static int  CHECKSUM_AFTER_RESOURCE=835;
    public final static int HST_MEMORY_WRITE_SUCCESSFUL=840;
    public final static int HST_MEMORY_WRITE_FAILED=841;
    public final static int HST_MEMORY_LOCKED=842;
    public final static int HST_TRANS_TYPE_EQUAL_SCAN=843;
    public final static int HST_TRANS_TYPE_NOT_EQUAL_SCAN=844;
    public final static int HST_ENTER_UNLOCK_MEM=845;
    public final static int SYS_PASSWORD_CHANGED=850;
    public final static int  HTS_DOWNLOAD_FINISHED=861;
    public final static int  APP_DLL_LOADED=900;
    public final static int APP_DLL_ALREADY_LOADED=902;
    public final static int APP_APP_STARTING=910;
    public final static int APP_EXITING=911;
    public final static int APP_NETWORK_UL_DOWNLOAD_FAILED=912;
    public final static int APP_PP_STARTING=913;
    public final static int  APP_NETWORK_INTERFACE_UNIT_NOT_FOUND=914;
    public final static int APP_CONTINUATION_OF_BINARY_CHECK=915;
    public final static int  APP_BINARY_CHECK_FAILED=916;
    public final static int  APP_BINARY_CHECK_OK=917;
    public final static int  APP_CONFIG_LOADED=920;
    public final static int  APP_CONFIG_EMPTY=921;
    public final static int APP_CONFIG_CANNOT_BE_LOCATED=922;
    public final static int  APP_RECEIVE_PORT_INITIALISATION_FAILED=931;
    public final static int  APP_DLL_INITIALISATION_FAILED=932;
    public final static int  APP_PLUGIN_LOAD_FAILED=933;
    public final static int  APP_PLUGIN_CANNOT_BE_STARTED=934;
    public final static int  APP_PLUGIN_CANNOT_BE_SHUTDOWN=935;
    public final static int  APP_DRIVER_LOAD_FAILED=936;
    public final static int  APP_WAITING_PP=937;
    public final static int  APP_UNITS_EXIST_DOWNLOAD_REQUEST=940;
    public final static int  APP_DOWNLOAD_INTERFACE_NOT_RESPONDING=941;
    public final static int  APP_DOWNLOAD_OK=942;
    public final static int  APP_CANNOT_FORMAT_NV=950;
    public final static int  APP_NV_FORMAT_STARTED=951;
    public final static int NV_FILE_CORRUPT=952;
    public final static int  NV_FILE_OPENED=953;
    public final static int  NV_FORMAT_CANCELLED=954;
    public final static int  NV_FORMAT_FINISHED=955;
    public final static int  APP_NV_DLL_LOADED=960;
    public final static int APP_NV_DLL_INITIALISED=961;
    public final static int APP_NV_DLL_UNAVAILABLE=962;
    public final static int  APP_NV_DATA_LOAD_STARTED=963;
    public final static int  NV_DATA_VALIDATED=964;
    public final static int APP_NV_NETWORK_COUNT=965;
    public final static int APP_NV_BIU=966;
    public final static int APP_NV_NETWORK_NAME=967;
    public final static int APP_NV_VALIDATION_SUIT=970;
    public final static int APP_NV_DATA_LOAD_SUCCEEDED=971;
    public final static int APP_NV_DATA_LOAD_FAILED=972;
    public final static int APP_NV_LID_TABLE_NOT_ASSOCIATED=974;
    public final static int APP_NV_LIF_COUNT_BIU=975;

    /** message descriptions corresponding to each protocol response code */
    public static Hashtable messageTable = null;

    /** true if the processing time of each command is logged */
    public static boolean showTime = false;

    /** Show commands in log as they complete */
    public static boolean showResponses = false;

    /**
     * Both flags are read once, when the class loads. Only the value yes, in any letter case,
     * turns them on; any other value or a missing setting leaves them off. They are not re-read
     * afterwards.
     */
    static
    {
        // check to see if timing is to be displayed for each command.
        showTime = ConfigProperties.getParameter("command.show-time", "no").equalsIgnoreCase("yes");

        // check to see if command responses to be logged as they complete
        showResponses = ConfigProperties.getParameter("command.show-responses", "no").equalsIgnoreCase("yes");
    }

    /**
     * Checked only by logResponse; lines still go to the output writer when it is false, and the
     * pre-release check in logResponse ignores it.
     */
    public boolean echoResponses = true;       // set false to keep responses of this writer out of the log

    /** The output destination where responses will be written */
    public Writer output;

    public Reader input;

    /** The response code to be written on the next response */
    public int pendingCode = 0;
    /** The response message to be written on the next response */
    public String pendingMessage = null;
    /** The tag node to be indicated on the next response */
    public TagNode pendingDevice = null;
    /** id string attached to responses from the command */
    public String commandId = null;
    /** parent CommandSession instance to which writes are delegated */
    public CommandSession parentSession = null;
    // saved copy of most recent line written
    public String lastLine = null;

    /**
     * Set only by setCommandContext. run() calls dispatch on it without a null check, so running a
     * session that was never given a context throws NullPointerException.
     */
    public CommandProcessor dispatcher;
    /**
     * Supplies the session tag for log events, the register, unregister and cancel calls made by
     * run and stopCommand, and the result of getConnectionState. Delegates leave it null unless
     * setCommandContext sets it.
     */
    public CommandSocket connection;
    public String commandName;
    public StringTokenizer commandArgs;
    public CommandContext commandContext;

    public boolean ready;

    /**
     * Read only by debug(). It starts false, and enableDebug is the only method here that changes
     * it.
     */
    public boolean debugEnabled;

    /** true if command has been stopped */
    public boolean stopped = false;

    /** unparsed rest of command line */
    public String argumentLine = null;

    /** default target of command */
    public TagNode targetDevice;

    public boolean responseSent = false;
    public StringBuffer responseBuffer = null;
    /**
     * Created on the first getStringWriter call of a top-level writer and emptied, not replaced,
     * by flushStringWriter. Delegates leave it null and use the parent's accumulator instead.
     */
    public StringWriter stringWriter = null;

    /**
     * Milliseconds from System.currentTimeMillis; finishCommand subtracts it from the current time
     * when showTime is on.
     */
    public long startTime = 0;


    /**
     * Builds a top-level writer with no connection. Log events then carry no session tag, and
     * stopCommand fails unless setCommandContext supplies a connection later.
     */
    public CommandSession(Writer output)
    {
        this(output, null);     // pass NULL value for connection
    }

    /**
     * A top-level writer: parentSession stays null, so every response is queued, formatted and
     * written here rather than passed on.
     */
    public CommandSession(Writer output, CommandSocket connection)
    {
        // store the destination for response messages
        this.output            = output;
        // May be null. setCommandContext replaces it later, so the connection run() registers with
        // is the one given there.
        this.connection        = connection;

        // clear out any info left from earlier responses
        pendingCode            = 0;
        // Matches the field initialisers, so a new writer starts with nothing queued and its first
        // response is held rather than written.
        pendingMessage         = null;

        resetTimer();
    }

    /**
     * The response buffer is only stored and handed back by getResponseBuffer; nothing in this
     * class appends to it. The second resetTimer call just restarts the clock the chained
     * constructor already set.
     */
    public CommandSession(Writer output, String commandId, StringBuffer responseBuffer, CommandSocket connection)
    {
        this(output, connection);

        // store the command ID and the response buffer
        this.commandId         = commandId;
        this.responseBuffer    = responseBuffer;

        resetTimer();
    }
    /**
     * Create a delegating CommandSession instance, which delegates its
     * responses to the specified parent-session CommandSession.
     *
     * @param parentSession CommandSession instance to which this instance will delegate responses.
     * @param commandId String command ID associated with this command; null if no ID specified.
     */
    public CommandSession(CommandSession parentSession, String commandId)
    {
        // With a parent set, output stays null and every send, write and flush goes to the parent.
        // The parent's commandId, not this one, prefixes the written lines. This instance's
        // commandId is still used by run() to register the command.
        this.parentSession     = parentSession;
        this.commandId         = commandId;

        resetTimer();
    }

    /**
     * Create a delegating CommandSession instance, which delegates its
     * responses to the specified parent-session CommandSession.
     *
     * @param parentSession CommandSession instance to which this instance will delegate responses
     */
    public CommandSession(CommandSession parentSession)
    {
        // create a CommandSession instance with no command ID
        this(parentSession, null);

        resetTimer();
    }

    /**
     * Start of the elapsed time that finishCommand logs. Every constructor calls this, so timing
     * counts from creation unless it is reset again.
     */
    public final void resetTimer()
    {
        // remember the time at which the command started processing
        startTime = System.currentTimeMillis();
    }

    /**
     * Report command response on the command output.
     * This method formats the response message and writes it to the outgoing
     * display stream.
     *
     * @param code     The response type number.
     * @param responseItem  The associated device item, or null if none.
     * @param last     True if no further responses follow this one (a space follows
     *          the code), false for a continuation line (a dash follows the code).
     * @param message     A message to report to the user, or null if none.
     */
    public final void reportResponse(int code, TagNode responseItem, boolean last, String message)
    {
        // Boxed once so that the same object keys the table lookup and supplies the decimal digits
        // at the front of the line.
        Integer controlCode = new Integer(code);

        // if message table not already initialised, set up the message strings now
        if (messageTable==null)
        {
            // Filled on first use by any instance and then shared by all instances through the
            // static field.
            messageTable = new Hashtable();

            // Keys are boxed Integers; Hashtable matches them by equals, so the freshly boxed
            // controlCode finds an entry stored under a different Integer object.
            messageTable.put(new Integer(CMS_HELP),"Help");
            messageTable.put(new Integer(HST_START_COMMAND_FILE),"Starting macro file");
            messageTable.put(new Integer(HST_END_COMMAND_FILE),"Ending macro file");
            messageTable.put(new Integer(HST_COMMAND_FILE_COMMAND),"Macro command");
            // Code 191 carries the text Debug, while debug() sends 199, which has no entry.
            messageTable.put(new Integer(SYS_DEBUG),"Debug");
            messageTable.put(new Integer(STS_OK),"OK");
            messageTable.put(new Integer(CMS_SERVICE_READY),"Service ready");
            messageTable.put(new Integer(STS_DONE),"Done");
            messageTable.put(new Integer(HST_MACRO),"Macro");
            messageTable.put(new Integer(CONN_CLOSING_CONNECTION),"Closing connection");
            messageTable.put(new Integer(SYS_RESTART_CONFIRMED),"Restart confirmed");
            messageTable.put(new Integer(SYS_SHUTDOWN_CONFIRMED),"Shutdown confirmed");
            messageTable.put(new Integer(HST_ACCESS_LEVEL),"Access level");
            messageTable.put(new Integer(HST_ACCESS_LEVEL_SET),"Access level set to");
            // An empty text means no standard description, so the line gets the same layout as an
            // unknown code: code plus the caller's message.
            messageTable.put(new Integer(PARAM_READ_COMMAND_RESPONSE_S),"");
            messageTable.put(new Integer(PARAM_READ_COMMAND_RESPONSE_M),"");
            messageTable.put(new Integer(HST_GUI_VERSION),"");
            messageTable.put(new Integer(HST_GUI_DATE),"");
            messageTable.put(new Integer(CMS_SYNTAX_ERROR),"Syntax Error");
            messageTable.put(new Integer(mmB_BAD_UNIT_ID),"Bad object or device ID");
            messageTable.put(new Integer(MMB_UNSUPPORTED_OPERATION ),"Operation not supported by");
            messageTable.put(new Integer(OTA_UNSUPPORTED_RAMP_LEVEL),"Unsupported ramp level");
            messageTable.put(new Integer(OTA_UNSUPPORTED_RAMP_TIME),"Unsupported ramp time");
            messageTable.put(new Integer(CMS_PARAMETER_OUT_OF_RANGE),"Parameter out of range");
            messageTable.put(new Integer(HST_NEW_COMMAND_ERROR),"NEW command error");
            messageTable.put(new Integer( MMB_SCENE_ERROR),"Error processing scene");
            messageTable.put(new Integer( CMS_OPERATION_FAILED),"Operation failed");
            messageTable.put(new Integer(HST_MACROCMDERR),"Macro command error at");
            messageTable.put(new Integer(HST_MACROFILENOTFOUND),"Macro file not found");

            messageTable.put(new Integer(CONN_ACCESS_DENIED),"Access denied");
            // 421 and 601 have no named constant but still get a description.
            messageTable.put(new Integer(421),"Connection refused");
            messageTable.put(new Integer(CONN_NOT_EXIST),"Username and Password do not match");

            messageTable.put(new Integer( CMS_PASSWORD_MISMATCH),"Parameter sync failed");
            messageTable.put(new Integer(ERROR_425),"");
            messageTable.put(new Integer(ERROR_426),"");
            messageTable.put(new Integer(SYS_INTERNAL_ERROR),"Internal error");
            messageTable.put(new Integer(MMB_NETWORK_UNAVAILABLE),"Network unavailable");
            messageTable.put(new Integer(MMB_UNIT_UNAVAILABLE),"Unit unavailable");
            messageTable.put(new Integer(MMB_UNIT_ERROR),"Unit error");
            messageTable.put(new Integer(MMB_NETWORK_ERROR),"Interface error on");
            messageTable.put(new Integer(CMS_CONFIRM_CRITICAL_OP),"Critical operation. Type CONFIRM to continue");
            messageTable.put(new Integer(601),"Enter password");
        }

        // look up the standard description for this code
        String description = (String)messageTable.get(controlCode);
        // Unknown codes get an empty description rather than null, which the length test below
        // relies on.
        if (description==null)
        {
            description="";
        }

        // A space after the code marks the last line of a command's output and a dash marks a
        // continuation. For example, 200 with last true gives "200 " and with last false gives
        // "200-".
        String codeString = controlCode.toString() + (last?" ":"-");

        // Exactly one branch below assigns it, tried in order: the item layout for code 300, then
        // the table text, then the bare message.
        String line;
        // display the item name in place of the description
        if (code==HST_GUI_VERSION && responseItem !=null)
        {
            // The item's display name replaces the table text, for example "300-name: message".
            // Without an item, the code falls through to the branches below.
            line = codeString + responseItem.getDisplayName() + ": " + message;
        }
        else if (description.length()!=0)
        {
            // With a description the line is, for example, "400-Syntax Error: bad arg", or "200
            // OK." when message is null.
            line = codeString+description;
            if (message==null)
            {
                line +=".";
            }
            else
            {
                line += ": "+ message;
            }
        }
        else
            line = codeString + message;

        // Sanitising happens after all parts are joined, so the caller's message and the item name
        // go through it too. With no description and a null message, string concatenation appends
        // the text null, for example "199 null".
        line = Log.sanitize(line);

        // format the response message, and write it
        writeLine(line);
    }

    /**
     * Send response message to user. If a previous response is pending, the
     * pending response is sent first, and the new response saved until more
     * data arrives or the command finishes.
     * @param code The response code.
     * @param message The ASCII message to report.
     */
    public synchronized void sendResponse(int code, String message)
    {
        // delegate all response-sending to parent session, if any
        if (parentSession!=null)
        {
            // A delegate keeps no queue of its own; its responses wait in the parent's pending
            // fields.
            parentSession.sendResponse(code, message);
            // Returning before the fields are touched keeps a delegate's own pendingCode at 0, so
            // nothing is ever queued in the delegate itself.
            return;
        }

        // write out any pending response first, since this one replaces it
        if (pendingCode!=0)
        {
            // Each response is held back one step until the separator is known. A held response is
            // written as a continuation once another arrives, and only finishCommand writes it as
            // the last line. For example, sendResponse(300, ...), sendResponse(200, null) and
            // finishCommand() write "300-..." and then "200 OK.".
            reportResponse(pendingCode, pendingDevice, false, pendingMessage);
        }

        // Save the message as pending output. Format it when we have
        // determined what the next message is.
        pendingCode = code;
        // Code 0 means nothing is pending. A response sent with code 0 therefore empties the queue
        // and is never written.
        pendingMessage = message;

        // ensure there is no pending tag associated with this response
        pendingDevice = null;
    }

    /**
     * Send a response for a given device item.
     *  @param code The response code.
     * @param item Device Item.
     * @param message The ASCII message to report.
     */
    public synchronized void sendResponseFor(int code, TagNode item, String message)
    {
        // delegate all response-sending to parent session, if any
        if (parentSession!=null)
        {
            parentSession.sendResponseFor(code, item, message);
            return;
        }

        // write out any pending response first, since this one replaces it
        if (pendingCode!=0)
        {
            // Same one-step queueing as sendResponse.
            reportResponse(pendingCode, pendingDevice, false, pendingMessage);
        }

        // Save the message as pending output. Format it when we have
        // determined what the next message is.
        pendingCode = code;
        pendingMessage = message;
        // The item is kept so that reportResponse can show its display name on an HST_GUI_VERSION
        // line.
        pendingDevice = item;

    }
    /**
     * Write a message line out to the destination.
     * A delegating instance passes the line straight on to its parent session.
     */
    public final synchronized void writeLine(String line)
    {
        // save the line without the commandId
        lastLine = line;

        // delegate if we are a delegate
        if (parentSession!=null)
        {
            // lastLine is set before delegating, so both the delegate and its parent record the
            // line, and neither copy has the command ID prefix.
            parentSession.writeLine(line);
            return;
        }

        // prepend the current command ID if there is one
        String cmdId = line;
        if (commandId!=null)
        {
            // For example, commandId "7" and line "200 OK." give "[7] 200 OK.".
            cmdId = "["+commandId+"] "+line;
        }

        // send the line if we have somewhere to send it...
        if (output!=null)
        {
            try
            {
                // write the line to the output writer
                output.write(cmdId+"\r\n");
                // Each line is flushed at once so the client sees output while a long command is
                // still running. A write failure goes to standard error and is not rethrown, so
                // the command carries on. The line is still logged when there is no output writer.
                output.flush();
            }
            catch(Exception e)
            {
                // if write fails, report error on system error log.
                System.err.println("CmdSocket: "+"ERROR ENCOUNTERED WHILE WRITING: "+e.getMessage());
            }
        }

        // report on log if needed
        logResponse(cmdId);
    }

    /**
     * Writes ready-made lines with no command ID prefix and no response queueing. Unlike
     * writeLine, it flushes once after the whole batch. Each element must be a String, or the cast
     * in the loop throws.
     */
    public final synchronized void writeLines(ArrayList lines)
    {
        // pass the lines on to the parent session as well
        if (parentSession!=null)
        {
            // This branch does not return, so a delegate also runs the loop below. A delegate
            // built from a parent has a null output, so there the loop only updates lastLine and
            // calls logResponse for each line.
            parentSession.writeLines(lines);
        }

        // send the line(s) if we have somewhere to send them...
        for (String line : (ArrayList<String>)lines)
        {
            // remember last line
            lastLine = line;

            // A failed write is reported and the loop moves on to the remaining lines. lastLine
            // ends up as the final element.
            if (output!=null)
            {
                // Lines are not flushed one by one; the single flush after the loop sends the
                // batch, so a client may see none of them until the whole list has been written.
                try
                {
                    // write the line to the output writer
                    output.write(line+"\r\n");
                }
                catch(Exception e)
                {
                    // if write fails, report error on system error log.
                    System.err.println("CmdSocket: "+"ERROR ENCOUNTERED WHILE WRITING: "+e.getMessage());
                }
            }

            // report on log if needed
            logResponse(line);
        }

        // flush the output
        if (output!=null)
        {
            try
            {
                // flush the lines
                output.flush();
            }
            catch(Exception e)
            {
                // if flush fails, report error on system error log.
                System.err.println("CmdSocket: "+"ERROR ENCOUNTERED WHILE FLUSHING: "+e.getMessage());
            }
        }
    }

    /**
     * Receives lines as they were sent: writeLine passes the line with its command ID prefix, and
     * writeLines passes its lines unchanged. The 347 lines written through writeRaw never reach
     * this method.
     */
    public final void logResponse(String line)
    {
        // Logged when both the global showResponses flag and this writer's echoResponses are set,
        // or always in pre-release builds.
        if ((showResponses&echoResponses) | BuildInfo.isPreRelease())
        {
            // report on system log if needed
            TagNode sessionTag = null;
            // Without a connection the event carries no session tag.
            if (connection!=null)
                sessionTag = connection.settings;
            Log.logEvent(9, 766, sessionTag, "Response: "+line);
        }
    }

    /**
     * Finish the processing of the command represented by this response writer.
     * This does nothing for a delegating instance or if there is no pending response.
     * Otherwise, the pending response is reported as the final response.
     */
    public final void finishCommand()
    {
        // Only a top-level writer with a queued response does anything here. A second call finds
        // pendingCode 0, so the final line and the timing event are written at most once per
        // queued response.
        if (parentSession==null && pendingCode!=0)
        {
            // This is the only place in this class that writes a queued response with the space
            // marker.
            reportResponse(pendingCode, pendingDevice, true, pendingMessage);       // final response
            if (showTime)
            {
                // Elapsed milliseconds since construction or the last resetTimer call. For
                // example, a start of 1000 and a current time of 1250 log time=250. A missing
                // command ID is logged as empty.
                long elapsed = System.currentTimeMillis()-startTime;
                String id = commandId != null ? commandId : "";

                // report on command timing
                TagNode sessionTag = null;
                if (connection!=null)
                    sessionTag = connection.settings;
                Log.logEvent(9, 767,
                        sessionTag,
                        "commandId="+id+" time="+Long.toString(elapsed));
            }

            // make sure this gets cleared, to avoid double-handling
            pendingCode=0;
        }
    }

    /**
     * Terminate any pending response (without considering it an end-of-command response).
     * This causes any currently pending response to be reported, but
     * does not otherwise cause the command to be terminated.
     */
    public final void endPendingResponse()
    {
        // ask the parent session to handle it
        if (parentSession!=null)
        {
            // A delegate's responses wait in the parent's queue, so the parent writes them.
            parentSession.endPendingResponse();
            return;
        }

        // if no parent session, we'll handle the response
        if (pendingCode!=0)
        {
            // report and clear the pending response
            reportResponse(pendingCode, pendingDevice, false , pendingMessage);
            // Written as a continuation because the command is still running. Clearing all three
            // fields stops finishCommand from writing the same response again.
            pendingCode = 0;
            pendingMessage = null;
            pendingDevice = null;
        }
    }

    /**
     * Get the Writer associated with this CommandSession.
     *
     * @return java.io.Writer instance used for this CommandSession instance.
     */
    public final Writer getWriter()
    {
        // Null for a delegate, whose constructor never sets output; a delegate's text reaches the
        // parent's writer through the delegating methods instead.
        return output;
    }

    /**
     * Set the connection info required for command execution.
     */
    public final void setCommandContext(CommandProcessor commands, CommandContext context, String command, StringTokenizer args, CommandSocket connection, String argumentLine, TagNode targetItem)
    {
        // Must be called before run(), which dispatches through these fields. The connection given
        // here replaces any connection passed to the constructor.
        this.dispatcher = commands;
        this.commandContext = context;
        this.commandName = command;
        this.commandArgs = args;
        // Replaces any connection given to a constructor. A delegate that gets a connection here
        // and has a command ID will register itself in run(), because run() checks only these two
        // fields.
        this.connection = connection;
        this.argumentLine = argumentLine;
        // run() passes the target and the argument line on to dispatch unchanged, as the default
        // target and the unparsed rest of the command line.
        this.targetDevice = targetItem;
    }

    /**
     * Execute an instance of the command represented by this CommandSession.
     * This method is called by the background thread that runs the command.
     */
    public void run()
    {
        // if connected to a user connection and command has an id, register this command as running
        if (connection!=null && commandId!=null)
        {
            // Registering before dispatch lets the connection find this command by ID while it
            // runs. After dispatch, a stopped command queues the Stopped response last, so that
            // response becomes the final line.
            connection.registerCommand(commandId, this);
        }

        // have the command execute on this session with the specified args
        dispatcher.dispatch(commandContext, commandName, commandArgs, this, false, connection, argumentLine, targetDevice);

        // if stopped, report response after command is fully complete
        if (stopped)
            sendResponse(STS_STOPPED,"Stopped");

        // if there is a pending response still, complete its processing
        finishCommand();

        // if connected to a user connection and command has an id, unregister this command
        if (connection!=null && commandId!=null)
        {
            // Unregistering comes after finishCommand, so the ID stays known until the final
            // response is written.
            connection.unregisterCommand(commandId);
        }
    }

    /*
 * Cancel a command that was executed in the background.
 */
    public final void stopCommand(String commandId) throws CommandInterfaceException
    {
        // Stopping only works through a user connection. Without one the caller gets a
        // CommandInterfaceException, which StopCommand reports as a failed operation.
        if (connection!=null)
        {
            // cancel the command through the user connection
            connection.cancelCommand(commandId);
        }
        else
            throw new CommandInterfaceException("Stop not available");
    }

    /**
     * Get a StringWriter instance to collect output until
     * flushStringWriter() is called.
     * This call delegates to the parent session, if one exists.
     *
     * @see flushStringWriter
     * @return StringWriter instance, to which a command writes its multi-line output.
     */
    public final Writer getStringWriter()
    {
        // delegate to parent session, if any
        if (parentSession!=null)
        {
            // Delegates share the parent's accumulator, so their multi-line output goes out in the
            // same 347 block.
            return parentSession.getStringWriter();
        }

        // else create a saving writer instance to build our output
        if (stringWriter==null)
        {
            // Created once; the same instance is returned on every later call.
            stringWriter = new StringWriter();
        }

        // return the current write accumulator
        return (Writer)stringWriter;
    }

    /**
     * Write contents of StringWriter instance, if any exists.
     */
    public final synchronized void flushStringWriter()
    {
        // delegate flush of StringWriter to parent session, if any
        if (parentSession!=null)
        {
            // The parent's queue and accumulator are flushed, so the 347 lines carry the parent's
            // command ID, not this delegate's.
            parentSession.flushStringWriter();
            return;
        }

        // no parent session specified; create output if
        // we have accumulated output AND the writer
        if (stringWriter!=null)
        {
            // write any pending response
            endPendingResponse();

            // create a string buffer for the response string
            StringBuffer messageBuffer = new StringBuffer();

            // This gets the StringWriter buffer, but leaves it intact
            StringBuffer writerBuffer = stringWriter.getBuffer();
            // The pending response has already been written as a continuation, so it comes before
            // this block. An empty accumulator writes nothing. Otherwise each line gets the 347
            // continuation prefix, with the command ID in front when one is set.
            if (writerBuffer!=null && writerBuffer.length()>=1)
            {
                // append the prefix to the message text
                if (commandId!=null)
                    messageBuffer.append("["+commandId+"] 347-");
                else
                    messageBuffer.append("347-");
            }

            // check for any newline in writer buffer
            int newline = writerBuffer.indexOf("\n");
            // begin is the index of the first character not yet written; indexOf returns -1 when
            // no line feed remains, which ends the loop.
            int begin = 0;
            // For a buffer holding "a", a line feed, then "b", with no command ID, this writes
            // "347-a" with its line feed, then "347-b" followed by a carriage return and line
            // feed. Lines that end inside the buffer keep their own line feed; only a trailing
            // part without one gets the CRLF.
            while (newline>=0)
            {
                // append the message from start to newline, write it,
                // then reset the message buffer for next line
                messageBuffer.append(writerBuffer.substring(begin, newline+1));
                // Each complete line, prefix included, is written and flushed on its own by
                // writeRaw, so it does not touch lastLine and is not logged.
                writeRaw(messageBuffer.toString());
                messageBuffer = new StringBuffer();

                // look for next line header, if line terminated
                if (newline<writerBuffer.length()-1)
                {
                    // append header, since we are not at last line yet
                    if (commandId!=null)
                        messageBuffer.append("["+commandId+"] 347-");
                    else
                        messageBuffer.append("347-");
                }

                // locate next newline, starting after the current one
                begin = newline+1;
                newline = writerBuffer.indexOf("\n", begin);
            }

            // see if anything is left in the buffer beyond the
            // index of the most recently found newline
            if (begin<writerBuffer.length())
            {
                // append the line-terminator to the saved message
                messageBuffer.append(writerBuffer.substring(begin, writerBuffer.length())+"\r\n");
                // A buffer that ends in a line feed leaves begin equal to its length, so this step
                // is skipped and no empty 347 line follows. For the same reason the header guard
                // inside the loop adds no prefix after the last line feed.
                writeRaw(messageBuffer.toString());
            }
            // the text written is emptied, so that the next flush (a macro's next line, the next
            // element of one command) writes only what was added after it
            writerBuffer.setLength(0);
        }
    }

    /**
     * Write text out to the command output, without history saving, prefixes,
     * or header lines. This method is used to flush out StringWriter response lines.
     */
    private synchronized void writeRaw(String message)
    {
        // write the text as-is to the outgoing writer
        if (output!=null)
        {
            // Unlike writeLine, this sets no lastLine, adds no prefix and logs nothing.
            try
            {
                // write the message to the output writer
                output.write(message);
                // and flush the incremental output
                output.flush();
            }
            catch(Exception e)
            {
                // write failures are ignored here
            }
        }
    }

    /**
     * Write a debugging/diagnostic message to the current command output.
     * This message is written out only if debug mode is enabled.
     */
    public final void debug(String message)
    {
        // send the response only if debug outputs are enabled
        if (debugEnabled)
        {
            // 199 has no named constant and no table text, so the line holds only the code and
            // message. It is queued like any other response.
            sendResponse(199, message);
        }
    }

    /**
     * Set the device-level debug flag to true.
     */
    public final void enableDebug()
    {
        // Nothing in this class turns the flag off again, so debug lines stay on for the rest of
        // this writer's life.
        debugEnabled = true;
    }

    /**
     * Get the response buffer - may be null.
     */
    public final StringBuffer getResponseBuffer()
    {
        return responseBuffer;
    }

    /**
     * Set the command's response buffer instance, where responses are saved.
     */
    public final void setResponseBuffer(StringBuffer buffer)
    {
        // store the response buffer used to save responses
        responseBuffer = buffer;
    }

    /**
     * Get true if the command has been stopped.
     */
    public final boolean isStopped()
    {
        return stopped;
    }

    public final void setStopped(boolean stopped)
    {
       // run() reads this flag only after dispatch returns, and then queues the Stopped response.
       this.stopped = stopped;
    }

    /**
     * Create a CommandContext2 instance describing this command
     */
    public final CommandContext2 createCommandInfo()
    {
        // A new object on each call, holding the command ID and session name as they stand at that
        // moment; reassigning this writer's commandId later does not change an info already
        // returned.
        CommandContext2 info = new CommandContext2();

        // May be null, and the info then has no command ID either.
        info.commandId = commandId;

        // When a connection is set it must carry a session tag, because the tag's display name is
        // read without a null check.
        if (connection!=null)
            info.sessionId = connection.settings.getDisplayName();

        // The info refers back to this writer, so responses sent through it join this writer's
        // queue.
        info.output = this;

        return info;
    }

    /**
     * Returns the flag as last given to setResponseSent; it starts false, and no other method here
     * changes it.
     */
    public final boolean isResponseSent()
    {
        return responseSent;
    }

    public final void setResponseSent(boolean responseSent)
    {
        this.responseSent = responseSent;
    }

    public final String getArgumentLine()
    {
        // Null until setCommandContext or setArgumentLine stores a value.
        return argumentLine;
    }

    public final void setArgumentLine(String argLine)
    {
        // Overwrites what setCommandContext stored. run() passes the current value to dispatch, so
        // a change made before run() starts is the one the command sees.
        argumentLine = argLine;
    }

    /**
     * Returns the connection's output field, an EventLevelManager, not this session's Writer.
     */
    public final EventLevelManager getConnectionState()
    {
        // Null when no connection is set.
        if (connection!=null)
            return connection.output;
        return null;
    }


}
