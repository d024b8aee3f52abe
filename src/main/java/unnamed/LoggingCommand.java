package unnamed;

/**
 * A command whose multipart packets can be given logging prefixes.
 */
public final class LoggingCommand extends CBusCommand {
  

  /**
   * true if this command will be logged
   */
  public boolean logging;
  
  /**
   * Set whether this command will be logged.
   */
  public final void setLogging(boolean log)
  {
    logging = log;
  }
  
  /**
   * Set up the command as a multipart packet whose payload is prefixed
   * with the two bytes of the given application value. When logging is
   * enabled, the get and report prefixes are set as well.
   *
   * @param type the type of the packet
   * @param application the value sent as the first two payload bytes
   * @param source the source unit address to use
   * @param payload the payload bytes
   * @param length number of bytes in payload
   */
  @Override
  public final void setupMulti(int type, int application, int source, int [] payload, int length)
  {
    clearWaiting();
    
    // Two leading slots hold the application value, high byte first, so 0x1234 becomes 0x12, 0x34.
    // Bits above 16 are dropped, and length must not exceed payload.length.
    int [] tempPayload = new int [length+2];
    tempPayload[0] = (application & 0xff00 ) >>> 8;
    tempPayload[1] = application & 0xff;
    
    for (int i = 0; i < length; ++i)
    {
      tempPayload[i+2] = payload [i];
    }   

    
    // The application argument is replaced by 0xff here; the real value travels in the payload.
    super.setupMulti(type,0xff,source,tempPayload,length+2);
    
    if ( logging )
    {
      // Only the low application byte goes into both prefixes.
      getPrefix    = "32"+ toHexByte ( tempPayload[1] ) + targetHex;
      reportPrefix = "3B"+ toHexByte ( tempPayload[1] ) + targetHex;
    }
  }


}
