/*
 * Prints each graphics configuration of every local screen device with its color model, its pixel
 * size and whether its color space is sRGB.
 */
package at.jku.gup.gvid;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.DirectColorModel;

public class GCTest 
{
  public static void main(String[] args)
  {
    GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gDevs = gEnv.getScreenDevices();
    for (int i = 0; i < gDevs.length; i++)
    {
      GraphicsConfiguration[] gConfs = gDevs[i].getConfigurations();
      for (int j = 0; j < gConfs.length; j++)
      {
        System.out.println(gConfs[j]);
        System.out.println(gConfs[j].getColorModel());
        // The cast assumes a DirectColorModel, so a configuration with any other color model
        // throws ClassCastException here.
        System.out.println(((DirectColorModel) gConfs[j].getColorModel()).getPixelSize());
        System.out.println(((DirectColorModel) gConfs[j].getColorModel()).getColorSpace().isCS_sRGB());
      }
    }
  }
}
