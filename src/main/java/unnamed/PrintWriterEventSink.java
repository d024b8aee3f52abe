/*
 * Event sink that writes each message as one line to a PrintWriter, adds the prefix when one is
 * set, and flushes after every line. An exception while writing is rethrown as
 * CgateSocketIOException naming the sink. Only the (writer, name) constructor is public, so
 * outside callers always get a sink with a null prefix.
 */
package unnamed;

import com.brinono.cgate.cmd.CgateSocketIOException;

import java.io.PrintWriter;

final public class PrintWriterEventSink extends EventSink
  {
    public PrintWriter writer2 = null;

    private PrintWriterEventSink(final PrintWriter writer)
      {
        this(writer, (String) null, null);
      }

    public PrintWriterEventSink(final PrintWriter writer, final String nameIn)
      {
        this (writer, nameIn, (String) null);
      };
    private PrintWriterEventSink(
        final PrintWriter writer,
        final String nameIn,
        final String prefixIn)
      {
        super(null, nameIn, prefixIn);
        writer2 = writer;
        return;
      };
    @Override
    final public void write(String message)
        throws CgateSocketIOException
      {
        // With no writer, messages are dropped silently.
        if (writer2 == null) return;
        if (prefix != null) message = prefix + message;
        try
          {
            writer2.println (message);
            // Flushing each line sends every event out at once instead of leaving it in a buffer.
            // PrintWriter records I/O errors rather than throwing them, so the catch sees only
            // runtime exceptions.
            writer2.flush();
          }
        catch (Exception e)
          {
            throw new CgateSocketIOException(
                "EventPrintSink-" + name +
                ": ERROR ENCOUNTERED WHILE WRITING: " +
                e.getMessage());
          };
        return;
      };
  }
  ;
