/*
 * Keeps a network clock by tracking timeOffset, the difference between system time and network
 * time. It learns that offset from time and date statements heard on the network, and when
 * configured as master it also broadcasts its own time and date at intervals. handleResponse
 * parses the incoming hex statements and passes each one to applyTime or applyDate. Those methods
 * reset timeOffset through updateOffset and push nextUpdateTime back through setAddress.
 * initialize starts the run thread, and close or markFailed stop it by clearing the thread field.
 * Once nextUpdateTime has passed, the thread calls broadcastTime. setDate, setTime2 and
 * requestRefresh send commands on demand.
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.ConfigProperties;
import unnamed.EventBus;
import unnamed.KeyValueBuilder;
import unnamed.Log;
import unnamed.LongParameter;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;

public class CBusClockApplication
        extends CBusBaseApplication implements Runnable
{
    /**
     * The offset setting.
     * Note: timeOffset represents the difference in milliseconds between the
     * system time and what's sent out on the network.
     */
    public LongParameter offsetSetting = new LongParameter("Offset", "Offset from the system time to the network time",
            2, 3,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    // The parameter's value is refreshed from timeOffset each time start() runs,
                    // so it reports the live offset rather than a stored one.
                    offsetSetting.value = timeOffset;
                }
            }, 0L, 0L, Long.MAX_VALUE
    );

    public int unitId = 0;

    /** The offset from the system time. */
    public long timeOffset = 0L;

    /** The master update thread. */
    public Thread thread = null;

    public long lastSync;

    public long lastUpdate;

    /**
     * This is fixed at construction. updateNextTime measures the first broadcast from here, not
     * from when the thread or a power-up starts.
     */
    public long startTime = 0L;

    /** True if we think we're the master clock. */
    public boolean primaryMaster = false;

    /** Time (based on System.currentTimeMillis()) when the network needs to be updated. */
    public long nextUpdateTime = 0L;

    /**
     * This picks the back-off in setAddress: one update interval after hearing a statement when
     * true, two when false. It is set by setDate, by setTime2, by updateNextTime, and by run when
     * no foreign statements were counted.
     */
    public boolean synced = false;
    /**
     * Cleared after the first bad update-interval warning, so getUpdateInterval logs that warning
     * only once per instance.
     */
    public boolean warnOnBadInterval = true;
    /**
     * Counts time and date statements from units whose number differs from getUpdateDelay(). Any
     * non-zero count stops run from setting synced.
     */
    public int changeCount = 0;

    /**
     * Construct a clock application with the specified shortName.
     */
    public CBusClockApplication(CBusNetwork network, int unitId, String name, String shortName)
    {
        super(network, unitId, name, shortName);
        parameters.addParameter(offsetSetting);
        startTime = System.currentTimeMillis();
        // Any mastermode value other than primary (case-insensitive), including a missing setting,
        // makes this a secondary. The value only affects the timing in updateNextTime.
        primaryMaster = getSetting("mastermode", "secondary").equalsIgnoreCase("primary");
    }

    @Override
    public final void handleAddress(java.lang.String addressPath, ParsedArgs args, boolean useUnitsAllowed,
            java.lang.String objectType)
            throws AddressParseException
    {
        // A clock application has no sub-addresses, so every address lookup below it fails.
        throw new DoesNotExistException();
    }

    @Override
    public final boolean sync()
    {
        return true;
    }

    @Override
    public final boolean initialize()
    {
        // Only the per-application master setting starts the broadcaster. The null check on thread
        // keeps repeated initialize calls from starting a second thread.
        if (getSetting("master", "no").equalsIgnoreCase("yes"))
        {
            // Start the clock update thread, if we haven't already done so.
            if (thread == null)
            {
                thread = new Thread(this, "Clock Application Thread (" + settings.getPath() + ")");
                thread.start();
            }
        }
        return true;
    }

    @Override
    public final void close()
    {
        setState(4);
        Thread tmpThread = thread;
        // The field is cleared before the interrupt so that run() sees myThread != thread and
        // leaves its loop. A later initialize can then start a fresh thread.
        thread = null;
        if (tmpThread != null)
        {
            tmpThread.interrupt();
        }
    }

    @Override
    public final void markFailed()
    {
        Thread tmpThread = thread;
        // Uses the same stop sequence as close, except that the state change comes after the
        // interrupt here, whereas close sets its state first.
        thread = null;
        if (tmpThread != null)
        {
            tmpThread.interrupt();
        }

        setState(2);
    }

    @Override
    public final void onPowerUp()
    {
        // Recomputes from startTime rather than from now. After a power-up long after
        // construction, nextUpdateTime is therefore already past, and the next minute tick of a
        // running thread broadcasts.
        updateNextTime();
    }

    @Override
    public final void onReset()
    {
        Log.logEvent(3, 701, settings, "state=" + getStateName());
    }

    /**
     * Handle a status package associated with this application.
     */
    @Override
    public final boolean handleResponse(java.lang.String relativeCmd, int unit, CommandContext2[] contexts)
    {
        // Each handled statement takes cursor.next() for its broadcast, after describeCurrent() is
        // logged, so the cursor advances one step per statement.
        CommandCursor cursor = new CommandCursor(contexts);

        int pos;
        int len;

        // Each statement starts with a two-hex-digit code and takes at least four characters. The
        // loop adds 4, and the time and date cases add 8 and 10 more, so a time statement spans 12
        // characters and a date statement 14. A tail shorter than four characters is ignored.
        for (pos = 0, len = relativeCmd.length(); pos <= len - 4; pos += 4)
        {
            int code;
            try
            {
                // A non-hex code rejects the response with false, but statements earlier in the
                // same string have already been applied and broadcast.
                code = PendingCommand.setSessionId(relativeCmd.substring(pos, pos + 2));
            }
            catch (NumberFormatException e)
            {
                Log.logEvent(4, 824, settings, "bad SAL response: " + relativeCmd);
                return false;
            }

            // determine what type of statement this is.
            switch (code)
            {
                case 0x0D:    // time update
                {
                    // Twelve characters are needed from pos: the code, two unread characters, then
                    // the hour, minute, second and daylight bytes.
                    if (pos > len - 12)
                    {
                        Log.logEvent(4, 824, settings, "unknown response: " + relativeCmd);
                        return false;
                    }

                    int h, m, s, daylight;
                    try
                    {
                        // Example: if the characters after the first four are 0C1E0001, then h=12,
                        // m=30, s=0 and daylight=1.
                        h = parseHexInRange(relativeCmd.substring(pos + 4, pos + 6), 0, 23);
                        m = parseHexInRange(relativeCmd.substring(pos + 6, pos + 8), 0, 59);
                        s = parseHexInRange(relativeCmd.substring(pos + 8, pos + 10), 0, 59);
                        daylight = parseHexInRange(relativeCmd.substring(pos + 10, pos + 12), 0, 255);

                        // Only 0, 1 and 255 pass as daylight values; anything else is sent to the
                        // same catch as a malformed number.
                        if (daylight > 1 && daylight < 255)
                        {
                            throw new NumberFormatException();
                        }

                        applyTime(h, m, s, daylight, unit, cursor);

                        // Together with the loop's +4, this skips the whole 12-character
                        // statement.
                        pos += 8;
                        break;
                    }
                    catch (NumberFormatException e)
                    {
                        Log.logEvent(4, 824, settings, "unknown response: " + relativeCmd);
                        return false;
                    }
                }

                case 0x0E:    // date update
                {
                    // Fourteen characters are needed: a four-digit hex year at pos+4, then month
                    // 1..12, date 1..31 and day of week 0..6.
                    if (pos > len - 14)
                    {
                        Log.logEvent(4, 824, settings, "unknown response: " + relativeCmd);
                        return false;
                    }

                    int year, month, date, day;
                    try
                    {
                        year = parseHexInRange(relativeCmd.substring(
                                pos + 4, pos + 8), 0, Integer.MAX_VALUE);
                        month = parseHexInRange(relativeCmd.substring(
                                pos + 8, pos + 10), 1, 12);
                        // The date is not checked against the month's length. A 31 in a 30-day
                        // month reaches applyDate, where lenient GregorianCalendar rolls it into
                        // the next month.
                        date = parseHexInRange(relativeCmd.substring(
                                pos + 10, pos + 12), 1, 31);
                        day = parseHexInRange(relativeCmd.substring(
                                pos + 12, pos + 14), 0, 6);

                        applyDate(year, month, date, day, unit, cursor);
                        // Together with the loop's +4, this consumes all 14 characters.
                        pos += 10;
                        break;
                    }
                    catch (NumberFormatException e)
                    {
                        Log.logEvent(4, 824, settings, "unknown response: " + relativeCmd);
                        return false;
                    }
                }

                // A refresh request carries no data beyond its four characters, so it broadcasts
                // an empty key/value set.
                case 0x11:    // request refresh
                {
                    logInfo("request_refresh, sourceUnit=" + Integer.toString(unit) + cursor.describeCurrent());
                    KeyValueBuilder kvBuilder = new KeyValueBuilder();
                    EventBus.broadcastEntry(true, getShortName(), "request_refresh", settings, kvBuilder.values, unit,
                            cursor.next());
                    break;
                }

                // An unknown code stops parsing, because the length of its data cannot be known.
                default:
                    Log.logEvent(4, 824, settings, "unknown SAL command: " + relativeCmd);
                    return false;
            }
        }
        return true;
    }

    /**
     * Replaces year, month and date in the offset-adjusted calendar but keeps its time of day,
     * then derives the new offset. The day-of-week value is only logged and broadcast; it never
     * sets the calendar.
     */
    private boolean applyDate(int year, int month, int date, int day, int unit, CommandCursor cursor)
    {
        GregorianCalendar calendar = newCalendar();
        calendar.set(Calendar.YEAR, year);
        // Calendar months count from 0, so month 1 becomes 0.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, date);
        updateOffset(calendar);
        String dayStr =
                Integer.toString(year) + "-" + padTwo(Integer.toString(month)) + "-" + padTwo(Integer.toString(date)) +
                        " " + Integer.toString(day);
        logInfo("date " + dayStr + " sourceUnit=" + Integer.toString(unit) + cursor.describeCurrent());
        EventBus.broadcastEntry(true, getShortName(), "date", settings, dayStr, unit, cursor.next());
        setAddress(unit);
        return true;
    }

    /**
     * Replaces hour, minute and second but keeps the offset-adjusted date and milliseconds. The
     * daylight value d only appears in the log and event text.
     */
    private boolean applyTime(int h, int m, int s, int d, int unit, CommandCursor cursor)
    {
        GregorianCalendar calendar = newCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, s);
        updateOffset(calendar);
        String timeStr = padTwo(Integer.toString(h)) + ":" + padTwo(Integer.toString(m)) + ":" +
                padTwo(Integer.toString(s)) + " " + Integer.toString(d);
        logInfo("time " + timeStr + " sourceUnit=" + Integer.toString(unit) + cursor.describeCurrent());
        EventBus.broadcastEntry(true, getShortName(), "time", settings, timeStr, unit, cursor.next());
        setAddress(unit);
        return true;
    }

    /**
     * Any time or date heard on the network pushes this clock's own next broadcast back. With a
     * 30-minute interval, a synced clock waits 30 minutes from now and an unsynced one waits 60.
     */
    private void setAddress(int unit)
    {
        // we heard somebody.
        long now = System.currentTimeMillis();
        if (synced)
        {
            // if we're nearly synced, then only update occasionally...
            nextUpdateTime = now + getUpdateInterval();
        }
        else
        {
            // if we're nearly far out of sync, update more frequently...
            nextUpdateTime = now + 2 * getUpdateInterval();
        }

        // getUpdateDelay() serves as this clock's own unit number: the result of
        // getPciOrBridgeAddress(), or 256 when that is unknown. Statements from any other unit
        // count as foreign changes.
        if (unit != getUpdateDelay())
        {
            // somebody else is sending date/time change commands...
            changeCount++;
        }
    }

    /**
     * Returns current system time shifted by timeOffset. Every read and broadcast path starts from
     * this value.
     */
    private GregorianCalendar newCalendar()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(calendar.getTimeInMillis() + timeOffset);
        return calendar;
    }

    /**
     * Sets timeOffset to the calendar's time minus the current system time. Example: with the
     * system at 12:00:00 and the calendar at 12:01:30 on the same day, timeOffset becomes +90000
     * ms, and newCalendar adds those 90 s back.
     */
    private void updateOffset(GregorianCalendar calendar)
    {
        GregorianCalendar cal2 = new GregorianCalendar();
        long diff = cal2.getTimeInMillis() - calendar.getTimeInMillis();
        timeOffset = -diff;
    }

    /**
     * Prefixes 0 to strings shorter than two characters ("7" becomes "07"); longer strings pass
     * through unchanged.
     */
    private static String padTwo(String str)
    {
        return (str.length() < 2 ? "0" + str : str);
    }

    /**
     * Set the Date
     *
     * @param dateStr date to set clock to
     *                the corresponding network device. "system" to use the system time.
     * @return the new date value
     */
    public final String setDate(String dateStr, CommandContext2 context)
            throws MethodException
    {
        Date newDate = null;

        // This is the read branch: it returns the offset-adjusted date as year-mm-dd followed by
        // the day of week, and sends nothing. ClockDateCommand passes null here when no date
        // argument follows.
        if (dateStr == null || dateStr == "")        // return date only
        {
            GregorianCalendar calendar = newCalendar();
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar numbers Sunday 1 to Saturday 7. Subtracting 2 gives Monday 0 through
            // Saturday 5, and Sunday's -1 is mapped to 6.
            int dow = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (dow < 0)
            {
                dow = 6;
            }
            String time = Integer.toString(y) + "-" + padTwo(Integer.toString(m)) + "-" + padTwo(Integer.toString(d)) +
                    " " + Integer.toString(dow);
            return time;
        }
        else
        {
            // "system" in any case resets timeOffset to 0, so later reads follow the system clock
            // again.
            if (dateStr.equalsIgnoreCase("system"))
            {
                // set it to the current system date and time.
                newDate = new Date();
                timeOffset = 0;
            }
            else
            {
                // parse for new date and time
                SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
                try
                {
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over.
                    // parse(String) also ignores any text after a leading match.
                    newDate = dfm.parse(dateStr);
                }
                catch (ParseException e)
                {
                    throw new MethodParameterException("Bad date value");
                }
            }

            // set new date
            GregorianCalendar calendar = newCalendar();
            // setTime replaces the offset-adjusted value entirely, so the date that is sent comes
            // only from newDate.
            calendar.setTime(newDate);
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int dow = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (dow < 0)
            {
                dow = 6;  // sunday became day 6
            }

            // broadcast date
            CBusClockDateCommand cmd = new CBusClockDateCommand(context);
            cmd.network = network;
            // address is inherited and becomes the packet's address byte.
            cmd.setDate(address, y, m, d, dow);
            try
            {
                cmd.send();
            }
            catch (CBusCommandException e)
            {
                // Only a fixed message reaches the caller, and synced stays as it was.
                throw new MethodException("sending command failed");
            }

            String time = Integer.toString(y) + "-" + padTwo(Integer.toString(m)) + "-" + padTwo(Integer.toString(d)) +
                    " " + Integer.toString(dow);
            // synced is set only after a successful send. Apart from the system case, timeOffset
            // is not changed here.
            synced = true;
            return time;
        }
    }

    public final String setTime2(String timeStr, int daylight, CommandContext2 context)
            throws MethodException
    {
        Date date = null;

        // blank time returns current time
        if (timeStr == null || timeStr == "")
        {
            GregorianCalendar calendar = newCalendar();
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);
            int d = 0;
            // Reports daylight as 1 when the default time zone is in daylight saving at the
            // offset-adjusted instant, and 0 otherwise.
            TimeZone tz = calendar.getTimeZone();
            if (tz.inDaylightTime(calendar.getTime()))
            {
                d = 1;
            }
            String time = padTwo(Integer.toString(h)) + ":" + padTwo(Integer.toString(m)) + ":" +
                    padTwo(Integer.toString(s)) + " " + Integer.toString(d);
            return time;
        }
        else
        // set and return time
        {
            if (timeStr.equalsIgnoreCase("system"))
            {
                // set time to current system time
                date = new Date();
                timeOffset = 0;
            }
            else
            {
                // parse the hour:minute:second
                SimpleDateFormat dfm = new SimpleDateFormat("HH:mm:ss");
                try
                {
                    // Only hour, minute and second are taken from the parsed Date below; its day
                    // part is discarded by the calendar reads.
                    date = dfm.parse(timeStr);
                }
                catch (ParseException e)
                {
                    throw new MethodParameterException("Bad time value");
                }
            }

            // set time
            GregorianCalendar calendar = newCalendar();
            calendar.setTime(date);
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);

            // The flag is checked only after the time text is parsed, so a bad time is reported
            // before a bad flag. 255 is accepted as in handleResponse.
            if (!(daylight == 0 || daylight == 1 || daylight == 255))
            {
                throw new MethodParameterException("Bad daylight-flag (should be 0, 1, or $FF)");
            }

            // send an update time command
            CBusClockTimeCommand cmd = new CBusClockTimeCommand(context);
            cmd.network = network;
            cmd.setTime(address, h, m, s, daylight);
            try
            {
                cmd.send();
            }
            catch (CBusCommandException e)
            {
                throw new MethodException("sending command failed");
            }
            String newTime = Integer.toString(h) + ":" + padTwo(Integer.toString(m)) + ":" +
                    padTwo(Integer.toString(s)) + " " + Integer.toString(daylight);
            synced = true;
            return newTime;
        }
    }

    /**
     * Broadcast the current date and time to the clock application's network.
     */
    private void broadcastTime()
    {
        // Time and date come from one newCalendar() call, so both describe the same instant.
        // daylight follows the default time zone, as in setTime2's read branch.
        logInfo("Setting date and time (master mode)");

        GregorianCalendar calendar = newCalendar();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        int d = 0;
        TimeZone tz = calendar.getTimeZone();
        if (tz.inDaylightTime(calendar.getTime()))
        {
            d = 1;
        }

        // calculate date
        int yr = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (day < 0)
        {
            day = 6;  // sunday became day 6
        }

        // send an update time command
        CBusClockTimeCommand cmd = new CBusClockTimeCommand(null);
        cmd.network = network;
        cmd.setTime(address, h, m, s, d);
        try
        {
            cmd.send();
        }
        catch (CBusCommandException e)
        {
            e.report();
        }

        CBusClockDateCommand cmd2 = new CBusClockDateCommand(null);
        cmd2.network = network;
        cmd2.setDate(address, yr, month, date, day);
        try
        {
            cmd2.send();
        }
        catch (CBusCommandException e)
        {
            e.report();
        }
    }

    /**
     * Request the network device to send out a date and time command.
     */
    public final void requestRefresh(CommandContext2 context)
            throws MethodException
    {
        CBusClockRequestRefreshCommand cmd = new CBusClockRequestRefreshCommand(context);
        cmd.network = network;
        // Any send failure is reported and then rethrown with its own message, unlike the setters,
        // which replace the message.
        cmd.waitMillis(address);
        try
        {
            cmd.send();
        }
        catch (CBusCommandException e)
        {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    @Override
    public final int getTimeout()
    {
        return unitId;
    }

    public static boolean isDebugMode()
    {
        return false;
    }

    /** True if the "clock.master" setting is "yes". */
    public static boolean isPersistent()
    {
        // note that this refers to any shortName of C-Gate clock application
        String isMaster = ConfigProperties.getParameter("clock.master", "no");
        // Reads the global clock.master property through ConfigProperties, not the per-application
        // master setting that initialize checks, so the two can disagree.
        return isMaster.equalsIgnoreCase("yes");
    }

    /** Run the master clock update thread. */
    public void run()
    {
        Thread myThread = Thread.currentThread();
        // default update interval is 30 mins.
        long interval = getUpdateInterval();

        // set up next update time -- for secondary master synced=false
        updateNextTime();
        // The count is cleared once per thread start. Any foreign statement heard after that keeps
        // this loop from setting synced for the rest of the thread's life.
        changeCount = 0;

        while (myThread == thread)        // while properly started
        {
            try
            {
                try
                {
                    // The thread wakes once a minute, so a broadcast can come up to about a minute
                    // after nextUpdateTime.
                    Thread.sleep(60 * 1000);                // wake up once per minute
                }
                catch (InterruptedException e)
                {
                    // The interrupt from close or markFailed lands here, and continue re-tests the
                    // loop condition, which is now false.
                    continue;    // thread was interrupted
                }

                long now = System.currentTimeMillis();
                // interval was read once at thread start, so a changed update-interval applies
                // here only in a new thread; setAddress reads it fresh.
                if (now > nextUpdateTime)
                {
                    // primary master is synced by default (synced=true)
                    if (changeCount == 0)
                    {
                        synced = true;
                    }
                    // The next time is scheduled before broadcasting, so even a failed send waits
                    // a full interval.
                    nextUpdateTime = now + interval;
                    broadcastTime();
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
    }

    /**
     * A primary broadcasts first updateDelay seconds after startTime, e.g. 5 s for address 5 or
     * 256 s when the address is unknown. A secondary waits two intervals plus 256 + updateDelay
     * ms, e.g. 3,600,261 ms for 30 minutes and address 5, so a primary normally goes first.
     */
    private void updateNextTime()
    {
        int updateDelay = getUpdateDelay();

        if (primaryMaster)
        {
            nextUpdateTime = startTime + (updateDelay * 1000);
            synced = true;
        }
        else
        {
            nextUpdateTime = startTime + (2 * getUpdateInterval()) + 256 + updateDelay;
            synced = false;
        }
    }

    /**
     * Returns 256 when there is no network or the address is negative.
     */
    private int getUpdateDelay()
    {
        int updateDelay;

        if (network == null)
        {
            updateDelay = 256;
        }
        else
        {
            updateDelay = network.getPciOrBridgeAddress();
            if (updateDelay < 0)
            {
                updateDelay = 256;
            }
        }

        return updateDelay;
    }

    /**
     * The setting is in minutes. Example: "45" gives 2,700,000 ms, and "10" is raised to the floor
     * of 1,800,000 ms. Non-numeric text also gives 1,800,000 ms and logs one warning.
     */
    private long getUpdateInterval()
    {
        long interval;
        try
        {
            interval = Integer.parseInt(getSetting("update-interval", "30")) * 60 * 1000;
        }
        catch (NumberFormatException e)
        {
            interval = 30 * 60 * 1000;        // default to 30 min. (time specified in milliseconds)
            if (warnOnBadInterval)
            {
                logWarning("Bad value for " + shortName + ".update-interval, using default value of 30");
                warnOnBadInterval = false;
            }
        }

        if (interval < 30 * 60 * 1000)    // don't poll too fast
        {
            interval = 30 * 60 * 1000;
        }

        return interval;
    }
}
