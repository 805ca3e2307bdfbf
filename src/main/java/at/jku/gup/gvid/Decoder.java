/*
 * Abstract base for frame decoders reading from a Connection: it holds the frame size, an FPS
 * counter and an Events sink, and subclasses supply the decoded image through getImage.
 */
package at.jku.gup.gvid;

import java.awt.image.BufferedImage;
import java.io.IOException;

public abstract class Decoder 
{
  protected int xSize;
  protected int ySize;
  protected Connection connection;
  protected final FpsCounter fpsCounter = new FpsCounter();
  protected boolean printFps;
  protected Events events;
  protected int framesDecoded;
  
  Decoder(Connection connection)
  {
    this.connection = connection;
    printFps = false;
    framesDecoded = 0;
  }
  
  int getXSize() { return xSize; }
  void setEventsInstance(Events events) { this.events = events; }
  int getYSize() { return ySize; }
  /**
   * The default does no decoding and always reports success.
   */
  boolean decodeNextFrame() throws IOException { return true; }
  double getFps() { return fpsCounter.getFps(printFps); }
  
  abstract BufferedImage getImage();
}
