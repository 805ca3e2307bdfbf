/*
 * Tests the frame rate that Decoder reports, through a subclass that only supplies a Connection
 * and the print flag. Two decoders are timed over one interval, with standard output captured
 * around each one's second call, and the test checks the rate, that only the loud decoder prints
 * it, and that it holds until the next interval ends.
 */
package at.jku.gup.gvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DecoderTest
{
  private static class TestDecoder extends Decoder
  {
    TestDecoder(boolean printFps)
    {
      super(new Connection());
      this.printFps = printFps;
    }

    BufferedImage getImage() { return null; }
  }

  @Test
  public void fpsIsTheRateOfEachSecondAndPrintedOnlyWhenAsked() throws InterruptedException
  {
    Decoder quiet = new TestDecoder(false);
    Decoder loud = new TestDecoder(true);
    assertEquals(0.0, quiet.getFps(), 0.0);
    assertEquals(0.0, loud.getFps(), 0.0);
    // Sleeping 1100 ms means the next call closes the interval: two frames over about 1.1 s gives
    // about 1.8.
    Thread.sleep(1100);

    PrintStream stdout = System.out;
    ByteArrayOutputStream quietOut = new ByteArrayOutputStream();
    ByteArrayOutputStream loudOut = new ByteArrayOutputStream();
    double quietFps;
    double loudFps;
    try
    {
      System.setOut(new PrintStream(quietOut, true));
      quietFps = quiet.getFps();
      System.setOut(new PrintStream(loudOut, true));
      loudFps = loud.getFps();
    }
    finally
    {
      // Restored in finally, so a failing call cannot leave later tests writing into the buffer.
      System.setOut(stdout);
    }

    // Two frames in a little over a second.
    assertTrue(String.valueOf(quietFps), quietFps > 1.0 && quietFps < 2.0);
    assertTrue(String.valueOf(loudFps), loudFps > 1.0 && loudFps < 2.0);
    assertEquals("", quietOut.toString());
    assertTrue(loudOut.toString(), loudOut.toString().contains(String.valueOf(loudFps)));

    // The next interval counts its own frames, and until it closes the last rate stands.
    assertEquals(quietFps, quiet.getFps(), 0.0);
    Thread.sleep(1100);
    double nextFps = quiet.getFps();
    assertTrue(String.valueOf(nextFps), nextFps > 1.0 && nextFps < 2.0);
  }
}
