/*
 * Converts decoded YV12 frames into packed BGR or ARGB pixels and copies runs of decoded
 * macroblocks into planar output. A static initializer fills five 256-entry fixed-point tables
 * once per class load, scaled by 2^13. The converters look up each sample, add the luma and chroma
 * terms, and clamp the result through limit. Callers must set csp, plane and stride before calling
 * cspConvert, which strips the flip bit and dispatches. Each converter walks 2x2 pixel blocks that
 * share one U and one V sample, advancing offsets into the source planes and the destination array
 * together.
 */
package org.zalnovo;

public class XviDImage {
	public static final int XVID_CSP_PLANAR = 1;
	public static final int XVID_CSP_USER = 1;
	public static final int XVID_CSP_I420 = 2;
	public static final int XVID_CSP_YV12 = 4;
	public static final int XVID_CSP_YUY2 = 8;
	public static final int XVID_CSP_UYVY = 16;
	public static final int XVID_CSP_YVYU = 32;
	public static final int XVID_CSP_BGRA = 64;
	public static final int XVID_CSP_ABGR = 128;
	public static final int XVID_CSP_RGBA = 256;
	public static final int XVID_CSP_ARGB = 0x8000;
	public static final int XVID_CSP_BGR = 512;
	public static final int XVID_CSP_RGB555 = 1024;
	public static final int XVID_CSP_RGB565 = 2048;
	public static final int XVID_CSP_SLICE = 4096;
	public static final int XVID_CSP_INTERNAL = 8192;
	public static final int XVID_CSP_NULL = 0x4000;
	/**
	 * VFLIP is the sign bit, so this constant is negative as an int; cspConvert masks it off
	 * before the switch and tests it separately as the flip flag.
	 */
	public static final int XVID_CSP_VFLIP = 0x80000000; // handle vertical
															// flip

	// lookup tables for the YUV to RGB conversion
	static private int[] RGB_Y_TAB = new int[256];
    static private int[] B_U_TAB = new int[256];
    static private int[] G_U_TAB = new int[256];
    static private int[] G_V_TAB = new int[256];
    static private int[] R_V_TAB = new int[256];
	
	/**
	 * These are the usual limited-range YUV to RGB coefficients: Y is offset by 16 and U, V by 128
	 * before scaling.
	 */
	private static final double RGB_Y_OUT = 1.164;
	private static final double B_U_OUT = 2.018;
	private static final int Y_ADD_OUT = 16;
	private static final double G_U_OUT = 0.391;
	private static final double G_V_OUT = 0.813;
	private static final int U_ADD_OUT = 128;
	private static final double R_V_OUT = 1.596;
	private static final int V_ADD_OUT = 128;
	private static final int SCALEBITS_OUT = 13; // Shift result by 13bits
	/**
	 * Adds 0.5 before the cast so the value rounds rather than truncates: 1.164 gives 1.164*8192 +
	 * 0.5 = 9535.988, stored as 9535. The largest coefficient, 2.018, gives 16531, well inside
	 * short range.
	 */
	private static final short FIX_OUT(double x) {
		return ((short)((x) * (1L<<SCALEBITS_OUT) + 0.5));
	}
	
	// public members
	public byte[][] plane;
	/**
	 * Row length in bytes per plane; cspConvert uses index 0 for the packed output, while
	 * outputSlice uses indexes 0..2 for Y, U and V.
	 */
	public int[] stride;
	/**
	 * May have XVID_CSP_VFLIP OR-ed into the base colorspace value.
	 */
	public int csp; // colorspace
	
	static
	{
	    for(int i = 0; i < 256; i++)
	    {
	        // Each entry is the coefficient times the offset sample, e.g. RGB_Y_TAB[235] =
	        // 9535*219 = 2088165, which limit shifts down to 254; luma below 16 and chroma below
	        // 128 give negative entries.
	        RGB_Y_TAB[i] =  FIX_OUT(RGB_Y_OUT)*(i - Y_ADD_OUT);
	        B_U_TAB[i] =  FIX_OUT(B_U_OUT)*(i - U_ADD_OUT);
	        G_U_TAB[i] =  FIX_OUT(G_U_OUT)*(i - U_ADD_OUT);
	        G_V_TAB[i] =  FIX_OUT(G_V_OUT)*(i - V_ADD_OUT);
	        R_V_TAB[i] =  FIX_OUT(R_V_OUT)*(i - V_ADD_OUT);
	    }
	}
	
	/**
	 * Only the four slots are created; the plane arrays stay null until the caller assigns them,
	 * and that must happen before any conversion or slice copy.
	 */
	public XviDImage()
	{
		plane = new byte[4][];
		stride = new int[4];
	}
		
	/**
	 * Converts a YV12 frame into plane[0] for the packed colorspace in csp. yStride is the luma
	 * stride and chroma uses half of it. Returns false when the colorspace is not converted here,
	 * and true when converted or when nothing is needed. Only BGR honours interlaced.
	 */
	public boolean cspConvert(int width, int height, int yStride, boolean interlaced, YV12Image image)
	{
        // Chroma planes in YV12 are half the luma width, so their stride is taken as half of
        // yStride.
        int strideUV = yStride /2;
        
		// Clearing the sign bit removes the flip flag so the base colorspace matches a case label.
		switch(csp & 0x7fffffff)
		{
		// These colorspaces are not converted by this class, so the caller sees false and must
		// handle them some other way.
		case XVID_CSP_USER:
        case XVID_CSP_I420:
        case XVID_CSP_YV12:
        case XVID_CSP_YUY2:
        case XVID_CSP_YVYU:
        case XVID_CSP_UYVY:
        case XVID_CSP_BGRA:
        case XVID_CSP_ABGR:
        case XVID_CSP_RGBA:
        case XVID_CSP_RGB555:
        case XVID_CSP_RGB565:
            return false;

        case XVID_CSP_BGR:
            if (interlaced)
            	convertToBGRInterlaced(plane[0], stride[0], yStride, strideUV, width, height, ((csp & XVID_CSP_VFLIP) != 0), image);
            else
            	convertToBGR(plane[0], stride[0], yStride, strideUV, width, height, ((csp & XVID_CSP_VFLIP) != 0), image);
            return true;

        case XVID_CSP_ARGB:
            convertToARGB(plane[0], stride[0], yStride, strideUV, width, height, ((csp & XVID_CSP_VFLIP) != 0), image);
            return true;

        case XVID_CSP_INTERNAL:
            return false;

        case XVID_CSP_SLICE:
        // There are no pixels to convert, so success is reported.
        case XVID_CSP_NULL:
            // nothing to do here 
            return true;

        default:
            return false;
        }
	}
	
	// scales the fixed point value down and clamps it to 0..255
	private static int limit(int input)
	{
	    // An arithmetic shift floors the value: 2088165 >> 13 = 254, and -5 >> 13 = -1, which is
	    // then clamped to 0.
	    int value = input >> SCALEBITS_OUT;

	    if (255 < value)
	        return 255;
	    
	    if (0 > value)
	        return 0;
	    
	    return value;
	}
	
	public void convertToBGR(byte[] rgb, int rgbStride, int yStride, int uvStride, int width, int height, boolean flip, YV12Image image)
	{
	    int cb, cg, cr ;
	    int yptr1;
        int uptr, vptr;
        
	    int y1,y2;
	    int rgbOffset1 = 0;
	    
	    // Rounds an odd width up, e.g. 7 becomes 8, so each inner step covers a full pixel pair;
	    // both buffers need room for that extra column.
	    width = (width + 1) & ~1;
	    
	    // what is left of each line after the converted pixels
	    int rgbDif = rgbStride - 3*width;
	    int yDif = yStride - width;
	    int uvDif = uvStride - width/2;
		    	    
	    yptr1 = image.yOffset;
	    uptr = image.uOffset;
	    vptr = image.vOffset;
	   
	    byte[] planeY = image.y;
	    byte[] planeU = image.u;
	    byte[] planeV = image.v;

	    // When flipping, writing starts at the last destination row and moves upward. The negated
	    // stride makes rgbOffset1 + rgbStride the row above. At the end of each pass, rgbDif +
	    // rgbStride = -3*width - 2*stride, which steps back over the bytes just written and up two
	    // rows.
	    if (flip)
	    {
	    	rgbOffset1 += ((height-1)*rgbStride);
		    rgbDif = -3*width - rgbStride;
		    rgbStride = -rgbStride;
	    }

	    // Each pass reads two luma rows and one row of U and V, and writes two output rows.
	    // Without flip, with stride 100 and width 30, the offset reaches 90 after the inner loop
	    // and then adds 10 + 100, landing on 200.
	    for(int y = 0; y < height; y += 2)
	    {
	    	for(int x = 0; x < width; x += 2)
	    	{
	    		// One U and one V sample serve the whole 2x2 block. Green subtracts cg because
	    		// both of its chroma coefficients are negative.
	    		cb = B_U_TAB[planeU[uptr]&0xFF];
	    		cg = G_U_TAB[planeU[uptr]&0xFF] + G_V_TAB[planeV[vptr]&0xFF];
	    		cr = R_V_TAB[planeV[vptr]&0xFF];	    		
	    		
	    		y1 = RGB_Y_TAB[planeY[yptr1]&0xFF];
	    		
	    		// Bytes are written in blue, green, red order, three per pixel, so the pixel pair
	    		// advances the offset by 6.
	    		rgb[rgbOffset1 + 0] = (byte)limit(y1 + cb);
	    		rgb[rgbOffset1 + 1] = (byte)limit(y1 - cg);
	    		rgb[rgbOffset1 + 2] = (byte)limit(y1 + cr);

		    	y1 = RGB_Y_TAB[planeY[yptr1+ 1]&0xFF];
	    		
		    	rgb[rgbOffset1 + 3] = (byte)limit(y1 + cb);
		    	rgb[rgbOffset1 + 4] = (byte)limit(y1 - cg);
		    	rgb[rgbOffset1 + 5] = (byte)limit(y1 + cr);
		    	
	    		y2 = RGB_Y_TAB[planeY[yptr1 + yStride]&0xFF];
	    		
	    		rgb[rgbOffset1 + rgbStride + 0 ] = (byte)limit(y2 + cb);
	    		rgb[rgbOffset1 + rgbStride + 1 ] = (byte)limit(y2 - cg);
	    		rgb[rgbOffset1 + rgbStride + 2 ] = (byte)limit(y2 + cr);

		    	y2 = RGB_Y_TAB[planeY[yptr1 + yStride + 1]&0xFF];
	    		
		    	rgb[rgbOffset1 + rgbStride + 3 ] = (byte)limit(y2 + cb);
		    	rgb[rgbOffset1 + rgbStride + 4 ] = (byte)limit(y2 - cg);
		    	rgb[rgbOffset1 + rgbStride + 5 ] = (byte)limit(y2 + cr);
		    	
	    		rgbOffset1 += 6;
	    		yptr1 += 2; 
	    		uptr++;
	    		vptr++;
	    	}

	    	rgbOffset1 += rgbDif + rgbStride;  /* skip to the line after the next */
	        yptr1 += yDif + yStride;  /* skip to the line after the next */
	        uptr += uvDif;  /* rest of the U line */
	        vptr += uvDif;  /* rest of the V line */		        
	    }
	}
	
	public void convertToBGRInterlaced(byte[] rgb, int rgbStride, int yStride, int uvStride, int width, int height, boolean flip, YV12Image image)
	{
	    /* similar to the previous one but works on INTERLACED sources */
		int cb1, cg1, cr1 ;
        int cb2, cg2, cr2 ;
	    int yptr1;
        int uptr1;
        int vptr1;
        
	    int y1;
	    int rgbOffset1 = 0;
	    
	    width = (width + 1) & ~1;
	    
	    // what is left of each line after the converted pixels
	    int rgbDif = rgbStride - 3*width;
	    int yDif = yStride - width;
	    int uvDif = uvStride - width/2;
		    	    
	    yptr1 = image.yOffset;
	    uptr1 = image.uOffset;
	    vptr1 = image.vOffset;
	   
	    byte[] planeY = image.y;
	    byte[] planeU = image.u;
	    byte[] planeV = image.v;

	    if (flip)
	    {
	    	rgbOffset1 += ((height-1)*rgbStride);
		    rgbDif = -3*width - rgbStride;
		    rgbStride = -rgbStride;
	    }

		// Each pass covers four luma rows. Rows 0 and 2 form the top field and use the chroma row
		// at uptr1, while rows 1 and 3 form the bottom field and use the chroma row below it; the
		// end-of-pass steps therefore move four luma rows and two chroma rows.
		for(int y = 0; y < height; y += 4)
	    {
	    	for(int x = 0; x < width; x += 2)
	    	{
	    		cb1 = B_U_TAB[planeU[uptr1]&0xFF];
	    		cg1 = G_U_TAB[planeU[uptr1]&0xFF] + G_V_TAB[planeV[vptr1]&0xFF];
	    		cr1 = R_V_TAB[planeV[vptr1]&0xFF];
	    		
	    		// The next chroma row, uvStride further on, supplies the bottom field.
	    		cb2 = B_U_TAB[planeU[uptr1 + uvStride]&0xFF];
	    		cg2 = G_U_TAB[planeU[uptr1 + uvStride]&0xFF] + G_V_TAB[planeV[vptr1 + uvStride]&0xFF];
	    		cr2 = R_V_TAB[planeV[vptr1 + uvStride]&0xFF];
	    		
	    		// TOP FIELD - first line
	    		y1 = RGB_Y_TAB[planeY[yptr1]&0xFF];
	    		rgb[rgbOffset1 + 0] = (byte)limit(y1 + cb1);
	    		rgb[rgbOffset1 + 1] = (byte)limit(y1 - cg1);
	    		rgb[rgbOffset1 + 2] = (byte)limit(y1 + cr1);

		    	y1 = RGB_Y_TAB[planeY[yptr1 + 1]&0xFF];
		    	rgb[rgbOffset1 + 3 + 0] = (byte)limit(y1 + cb1);
		    	rgb[rgbOffset1 + 3 + 1] = (byte)limit(y1 - cg1);
		    	rgb[rgbOffset1 + 3 + 2] = (byte)limit(y1 + cr1);
		    	
	    		// BOTTOM FIELD - first line
		    	y1 = RGB_Y_TAB[planeY[yptr1 + yStride]&0xFF];
	    		rgb[rgbOffset1 + rgbStride + 0 ] = (byte)limit(y1 + cb2);
	    		rgb[rgbOffset1 + rgbStride + 1 ] = (byte)limit(y1 - cg2);
	    		rgb[rgbOffset1 + rgbStride + 2 ] = (byte)limit(y1 + cr2);

		    	y1 = RGB_Y_TAB[planeY[yptr1 + yStride + 1]&0xFF];
		    	rgb[rgbOffset1 + rgbStride + 3 + 0] = (byte)limit(y1 + cb2);
		    	rgb[rgbOffset1 + rgbStride + 3 + 1] = (byte)limit(y1 - cg2);
		    	rgb[rgbOffset1 + rgbStride + 3 + 2] = (byte)limit(y1 + cr2);
		    	
	    		// TOP FIELD - second line
				y1 = RGB_Y_TAB[planeY[yptr1 + 2*yStride]&0xFF];
		    			    		
	    		rgb[rgbOffset1 + 2*rgbStride + 0 ] = (byte)limit(y1 + cb1);
	    		rgb[rgbOffset1 + 2*rgbStride + 1 ] = (byte)limit(y1 - cg1);
	    		rgb[rgbOffset1 + 2*rgbStride + 2 ] = (byte)limit(y1 + cr1);

		    	y1 = RGB_Y_TAB[planeY[yptr1 + 2*yStride + 1]&0xFF];
		    	rgb[rgbOffset1 + 2*rgbStride + 3 + 0] = (byte)limit(y1 + cb1);
		    	rgb[rgbOffset1 + 2*rgbStride + 3 + 1] = (byte)limit(y1 - cg1);
		    	rgb[rgbOffset1 + 2*rgbStride + 3 + 2] = (byte)limit(y1 + cr1);
		    	
	    		// BOTTOM FIELD - second line
				y1 = RGB_Y_TAB[planeY[yptr1 + 3*yStride]&0xFF];
		    			    		
	    		rgb[rgbOffset1 + 3*rgbStride + 0 ] = (byte)limit(y1 + cb2);
	    		rgb[rgbOffset1 + 3*rgbStride + 1 ] = (byte)limit(y1 - cg2);
	    		rgb[rgbOffset1 + 3*rgbStride + 2 ] = (byte)limit(y1 + cr2);
						
		    	y1 = RGB_Y_TAB[planeY[yptr1 + 3*yStride + 1]&0xFF];
		    	rgb[rgbOffset1 + 3*rgbStride + 3 + 0] = (byte)limit(y1 + cb2);
		    	rgb[rgbOffset1 + 3*rgbStride + 3 + 1] = (byte)limit(y1 - cg2);
		    	rgb[rgbOffset1 + 3*rgbStride + 3 + 2] = (byte)limit(y1 + cr2);
		    		    		
	    		rgbOffset1 += 6;
	    		yptr1 += 2;
	    		uptr1++;
	    		vptr1++;
	    	}

	    	rgbOffset1 += rgbDif + 3*rgbStride; /* skip the three lines already written */
	        yptr1 += yDif + 3*yStride;  /* skip the three lines already read */
	        uptr1 += uvDif + uvStride; /* skip the U line of the bottom field */
	        vptr1 += uvDif + uvStride; /* skip the V line of the bottom field */
	    }
	}
	
	public void convertToARGB(byte[] argb, int argbStride, int yStride, int uvStride, int width, int height, boolean flip, YV12Image image)
	{
	    int cb, cg, cr ;
	    int yptr1;
        int uptr, vptr;
        
	    int y1,y2;
	    int argbOffset1 = 0;
	    
	    width = (width + 1) & ~1;

	    // what is left of each line after the converted pixels
	    int argbDif = argbStride - 4*width;
	    int yDif = yStride - width;
	    int uvDif = uvStride - width/2;
		    	    
	    yptr1 = image.yOffset;
	    uptr = image.uOffset;
	    vptr = image.vOffset;
	   
	    byte[] planeY = image.y;
	    byte[] planeU = image.u;
	    byte[] planeV = image.v;

	    if (flip)
	    {
	    	// Assigning here rather than adding gives the same result as the BGR converters,
	    	// because the offset starts at 0.
	    	argbOffset1 = ((height-1)*argbStride);
		    argbDif = -4*width - argbStride;
		    argbStride = -argbStride;
	    }

	    for(int y = 0; y < height; y += 2)
	    {
	    	for(int x = 0; x < width; x += 2)
	    	{
	    		cb = B_U_TAB[planeU[uptr]&0xFF]; 
	    		cg = G_U_TAB[planeU[uptr]&0xFF] + G_V_TAB[planeV[vptr]&0xFF];
	    		cr = R_V_TAB[planeV[vptr]&0xFF];	    		

	    		y1 = RGB_Y_TAB[planeY[yptr1]&0xFF];

	    		// Each pixel is stored as alpha, red, green, blue, four bytes each, so the pair
	    		// advances the offset by 8. Alpha is always 0xFF.
	    		argb[argbOffset1 + 3] = (byte)limit(y1 + cb);
	    		argb[argbOffset1 + 2] = (byte)limit(y1 - cg);
	    		argb[argbOffset1 + 1] = (byte)limit(y1 + cr);
                argb[argbOffset1] = (byte) 0xFF;
		    	y1 = RGB_Y_TAB[planeY[yptr1+ 1]&0xFF];
	    		
		    	argb[argbOffset1 + 7] = (byte)limit(y1 + cb);
		    	argb[argbOffset1 + 6] = (byte)limit(y1 - cg);
		    	argb[argbOffset1 + 5] = (byte)limit(y1 + cr);
                argb[argbOffset1 + 4] = (byte) 0xFF;
		    	
	    		y2 = RGB_Y_TAB[planeY[yptr1 + yStride]&0xFF];

	    		argb[argbOffset1 + argbStride + 3 ] = (byte)limit(y2 + cb);
	    		argb[argbOffset1 + argbStride + 2 ] = (byte)limit(y2 - cg);
	    		argb[argbOffset1 + argbStride + 1 ] = (byte)limit(y2 + cr);
                argb[argbOffset1 + argbStride] = (byte) 0xFF;

		    	y2 = RGB_Y_TAB[planeY[yptr1 + yStride + 1]&0xFF];

		    	argb[argbOffset1 + argbStride + 7 ] = (byte)limit(y2 + cb);
		    	argb[argbOffset1 + argbStride + 6 ] = (byte)limit(y2 - cg);
		    	argb[argbOffset1 + argbStride + 5 ] = (byte)limit(y2 + cr);
                argb[argbOffset1 + argbStride + 4] = (byte) 0xFF;
		    	
	    		argbOffset1 += 8;
	    		yptr1 += 2; 
	    		uptr++;
	    		vptr++;
	    	}

	    	argbOffset1 += argbDif + argbStride;  /* skip to the line after the next */
	        yptr1 += yDif + yStride;  /* skip to the line after the next */
	        uptr += uvDif;  /* rest of the U line */
	        vptr += uvDif;  /* rest of the V line */		        
	    }
	}	

	/**
	 * Copies a horizontal run of decoded macroblocks from image into plane[0..2] at macroblock
	 * column mbX and row mbY, without any colour conversion.
	 */
	public void outputSlice(int bufferWidth, int maxWidth, YV12Image image, int mbX, int mbY, int intraBlocks)
	{
	    int stride_uv;
        int row;
	    
	    // The luma width is 16 per block, clamped to maxWidth, e.g. 3 blocks give 48 unless
	    // maxWidth is smaller; chroma copies half of that width.
	    int mbWidth = intraBlocks << 4;
	    if (mbWidth > maxWidth) 
	    	mbWidth = maxWidth;
	    int halfWidth = mbWidth >> 1;

	    // Destination offsets use this object's strides. Source offsets use bufferWidth as the
	    // luma stride and half of it for chroma, starting from the image's plane offsets.
	    int outYOffset = mbY * 16 * stride[0] + mbX * 16;
        int outUOffset = mbY * 8 * stride[1] + mbX * 8;
        int outVOffset = mbY * 8 * stride[2] + mbX * 8;
        
        stride_uv =  bufferWidth >> 1;
        
        int inYOffset = image.yOffset + mbY * 16 * bufferWidth + mbX * 16;
        int inUOffset = image.uOffset + mbY * 8 * stride_uv + mbX * 8;
        int inVOffset = image.vOffset + mbY * 8 * stride_uv + mbX * 8;

        // Always copies 16 luma rows and 8 chroma rows, so the macroblock row must lie wholly
        // inside both the source and the destination arrays.
        for (row = 0; row < 16; ++row) 
        {
        	System.arraycopy(image.y, inYOffset, plane[0], outYOffset, mbWidth);
        	outYOffset += stride[0];
        	inYOffset += bufferWidth;
        }
        
        for (row = 0; row < 8; ++row) 
        {
            System.arraycopy(image.u, inUOffset, plane[1], outUOffset, halfWidth);
            outUOffset += stride[1];
            inUOffset += stride_uv;
        }
        
        for (row = 0; row < 8; ++row) 
        {
            System.arraycopy(image.v, inVOffset, plane[2], outVOffset, halfWidth);
            outVOffset += stride[2];
            inVOffset += stride_uv;
        }
	}
}
