/*
 * Runs GCTest.main with standard output captured and checks it against the local graphics
 * environment. Each configuration of every screen device must give four lines, in order: a
 * description containing GraphicsConfig, a DirectColorModel, a number and true.
 */
package at.jku.gup.gvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GCTestTest
{
  @Test
  public void printsEachConfigurationWithItsDirectColorModel()
  {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      GCTest.main(new String[0]);
    }
    finally
    {
      System.setOut(stdout);
    }

    int configurations = 0;
    for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
    {
      configurations += device.getConfigurations().length;
    }
    // \R matches any line break, so the count holds for both Unix and Windows line endings.
    String[] lines = out.toString().split("\\R");
    assertTrue(configurations > 0);
    assertEquals(4 * configurations, lines.length);
    for (int i = 0; i < lines.length; i += 4)
    {
      assertTrue(lines[i], lines[i].contains("GraphicsConfig"));
      assertTrue(lines[i + 1], lines[i + 1].startsWith("DirectColorModel"));
      assertTrue(lines[i + 2], lines[i + 2].matches("\\d+"));
      assertEquals("true", lines[i + 3]);
    }
  }
}
