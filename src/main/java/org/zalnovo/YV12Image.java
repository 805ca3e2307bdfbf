package org.zalnovo;

/**
 * A decoded YV12 frame: the Y, U and V planes and where each starts in its array. The planes may
 * share one array.
 */
public class YV12Image {
	public byte[] y;
	public byte[] u;
	public byte[] v;

	public int yOffset;
	public int uOffset;
	public int vOffset;
}
