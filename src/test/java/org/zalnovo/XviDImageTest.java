/*
 * Checks XviDImage conversion of YV12 frames against fixed expected bytes. frame() builds a 4x4
 * frame with one coloured 2x2 block, and output() gives a single-plane target of a chosen
 * colourspace and stride. The last test instead checks that outputSlice copies one macroblock of
 * each of the three planes into its own target plane.
 */
package org.zalnovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class XviDImageTest {
	// A 4x4 frame: black (Y=16, U=V=128) but for the top-left 2x2 block, which is red
	// (Y=81, U=90, V=240) with one pixel at Y=235.
	private static YV12Image frame()
	{
		YV12Image image = new YV12Image();
		image.y = new byte[16];
		image.u = new byte[4];
		image.v = new byte[4];
		Arrays.fill(image.y, (byte) 16);
		Arrays.fill(image.u, (byte) 128);
		Arrays.fill(image.v, (byte) 128);
		// Indices 0, 1, 4 and 5 are the top-left 2x2 block of a 4-wide Y plane, and u[0] and v[0]
		// are the one chroma sample that block shares.
		image.y[0] = image.y[1] = image.y[4] = 81;
		image.y[5] = (byte) 235;
		image.u[0] = 90;
		image.v[0] = (byte) 240;
		return image;
	}

	private static XviDImage output(int csp, int stride)
	{
		XviDImage out = new XviDImage();
		out.csp = csp;
		out.stride[0] = stride;
		// Four rows of stride bytes each: stride 12 holds 3 bytes per pixel, and stride 16 holds
		// 4.
		out.plane[0] = new byte[4 * stride];
		return out;
	}

	private static byte[] bytes(int... values)
	{
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = (byte) values[i];
		return result;
	}

	@Test
	public void bgrConvertsEachPixelWithItsBlocksChroma()
	{
		XviDImage out = output(XviDImage.XVID_CSP_BGR, 12);
		assertTrue(out.cspConvert(4, 4, 4, false, frame()));
		assertArrayEquals(bytes(
				0, 0, 254, 0, 0, 254, 0, 0, 0, 0, 0, 0,
				0, 0, 254, 178, 178, 255, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), out.plane[0]);
	}

	@Test
	public void vflipWritesRowsBottomUp()
	{
		XviDImage out = output(XviDImage.XVID_CSP_BGR | XviDImage.XVID_CSP_VFLIP, 12);
		assertTrue(out.cspConvert(4, 4, 4, false, frame()));
		assertArrayEquals(bytes(
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 254, 178, 178, 255, 0, 0, 0, 0, 0, 0,
				0, 0, 254, 0, 0, 254, 0, 0, 0, 0, 0, 0), out.plane[0]);
	}

	@Test
	public void interlacedBgrTakesOddRowsFromTheSecondChromaRow()
	{
		YV12Image image = frame();
		Arrays.fill(image.y, (byte) 81);
		// Chroma row 0 is neutral and row 1 red, so the expected even rows are grey at 75 and the
		// odd rows red.
		image.u[0] = image.u[1] = image.v[0] = image.v[1] = (byte) 128;
		image.u[2] = image.u[3] = 90;
		image.v[2] = image.v[3] = (byte) 240;
		XviDImage out = output(XviDImage.XVID_CSP_BGR, 12);
		assertTrue(out.cspConvert(4, 4, 4, true, image));
		assertArrayEquals(bytes(
				75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75,
				0, 0, 254, 0, 0, 254, 0, 0, 254, 0, 0, 254,
				75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75,
				0, 0, 254, 0, 0, 254, 0, 0, 254, 0, 0, 254), out.plane[0]);
	}

	@Test
	public void argbWritesOpaqueAlphaThenRedGreenBlue()
	{
		XviDImage out = output(XviDImage.XVID_CSP_ARGB, 16);
		assertTrue(out.cspConvert(4, 4, 4, false, frame()));
		assertArrayEquals(bytes(
				255, 254, 0, 0, 255, 254, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0,
				255, 254, 0, 0, 255, 255, 178, 178, 255, 0, 0, 0, 255, 0, 0, 0),
				Arrays.copyOf(out.plane[0], 32));
	}

	@Test
	public void colorspacesWithoutConversion()
	{
		XviDImage out = output(XviDImage.XVID_CSP_YUY2, 12);
		Arrays.fill(out.plane[0], (byte) 7);
		// For YUY2 the call returns false and leaves the prefilled target unchanged.
		assertFalse(out.cspConvert(4, 4, 4, false, frame()));
		byte[] untouched = new byte[48];
		Arrays.fill(untouched, (byte) 7);
		assertArrayEquals(untouched, out.plane[0]);

		out.csp = XviDImage.XVID_CSP_SLICE;
		assertTrue(out.cspConvert(4, 4, 4, false, frame()));
	}

	@Test
	public void outputSliceCopiesTheMacroblocksOfAllThreePlanes()
	{
		// A 32x32 frame in one array, laid out Y, V, U as a decoder leaves it.
		YV12Image image = new YV12Image();
		image.y = image.u = image.v = new byte[32 * 32 + 2 * 16 * 16];
		new Random(1).nextBytes(image.y);
		image.vOffset = 32 * 32;
		image.uOffset = image.vOffset + 16 * 16;
		XviDImage out = new XviDImage();
		int[] strides = { 40, 20, 24 };
		for (int p = 0; p < 3; p++)
		{
			out.stride[p] = strides[p];
			// The Y plane gets 32 rows and U and V get 16. Each stride is wider than its plane, so
			// the test shows each stride is honoured.
			out.plane[p] = new byte[strides[p] * (p == 0 ? 32 : 16)];
		}

		// Macroblock (1, 1), one block wide, but no wider than 12 pixels.
		out.outputSlice(32, 12, image, 1, 1, 1);

		// Ordered U then V to match out.plane[1] and [2], although the input stores V first.
		int[] inOffsets = { image.yOffset, image.uOffset, image.vOffset };
		for (int p = 0; p < 3; p++)
		{
			int size = p == 0 ? 16 : 8;
			int inStride = p == 0 ? 32 : 16;
			byte[] expected = new byte[out.plane[p].length];
			// Macroblock (1, 1) starts size rows and columns in, and 12*size/16 gives 12 bytes per
			// Y row and 6 per chroma row.
			for (int row = 0; row < size; row++)
				System.arraycopy(image.y, inOffsets[p] + (size + row) * inStride + size,
						expected, (size + row) * strides[p] + size, 12 * size / 16);
			assertArrayEquals("plane " + p, expected, out.plane[p]);
		}
	}
}
