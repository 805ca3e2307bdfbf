/*
 * Holds per-frame statistics fields and maps a numeric frame type to a letter: 1 is I, 2 is P, 3
 * is B, 4 is S, and anything else is U.
 */
package org.zalnovo;

public class XviDStats {
	public int version;
	public int type;
	public int general;

	public int timeBase;
	public int timeIncrement;

	public int[] qscale;
	public int qscaleStride;

	public int width;
	public int height;

	public int par;
	public int parWidth;
	public int parHeight;

	public static final String TYPE_2_STRING(int type)
	{ 
		switch (type)
		{ 
		case 1: return "I"; 
		case 2: return "P"; 
		case 3: return "B"; 
		case 4: return "S"; 
		default: return "U";
		}	
	} 
}
