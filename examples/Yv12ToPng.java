import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.zalnovo.XviDImage;
import org.zalnovo.YV12Image;

/**
 * Turns one raw YV12 frame (the Y plane, then V, then U) into a PNG:
 * java -cp target/classes examples/Yv12ToPng.java IN.yuv WIDTH HEIGHT OUT.png
 */
public class Yv12ToPng {
	public static void main(String[] args) throws Exception
	{
		byte[] frame = Files.readAllBytes(Paths.get(args[0]));
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);

		YV12Image yv12 = new YV12Image();
		yv12.y = yv12.u = yv12.v = frame;
		yv12.vOffset = width * height;
		yv12.uOffset = yv12.vOffset + (width / 2) * (height / 2);

		BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		XviDImage image = new XviDImage();
		image.csp = XviDImage.XVID_CSP_BGR;
		image.plane[0] = ((DataBufferByte) png.getRaster().getDataBuffer()).getData();
		image.stride[0] = 3 * width;
		image.cspConvert(width, height, width, false, yv12);
		ImageIO.write(png, "png", new File(args[3]));
	}
}
