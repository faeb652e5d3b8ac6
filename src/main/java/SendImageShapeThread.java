import java.awt.Image;
import java.awt.image.BufferedImage;

public class SendImageShapeThread extends Thread
{
	protected Sender sender;
	protected ImageShape shape;
	protected int shapeIndex = -1;

	public SendImageShapeThread(Sender sender, ImageShape shape, int shapeIndex)
	{
		super();
		this.sender = sender;
		this.shape = shape;
		this.shapeIndex = shapeIndex;
	}

	public void run()
	{
		// lower the priority
		setPriority(Thread.MIN_PRIORITY);

		// The image is sent only once loading finishes. The thread polls every two seconds, and an
		// interrupt during the sleep ends it.
		while(shape.isLoading())
        try{sleep(2000);}catch(InterruptedException ie){ return; }

		BufferedImage sendImg = null;
		Image theImage = shape.getImage();
		if (theImage == null)
			return;

		// Other Image types are first painted into an ARGB buffer so pixels can be read. The size
		// comes from getWidth and getHeight with no observer.
		if (!(theImage instanceof BufferedImage))
		{
			int width = theImage.getWidth(null);
			int height = theImage.getHeight(null);

			sendImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			sendImg.getGraphics().drawImage(theImage, 0, 0, null);
		}
		else sendImg = (BufferedImage)theImage;

        try{
			if (sendImg != null)
				sender.send("110 " + shapeIndex + " " + NetfittiProtocol.toStringImage(sendImg));
		}catch( Exception e ){ System.out.println("Could not handle request image command!"); return; }

		int height = sendImg.getHeight();
		int width = sendImg.getWidth();
		// Rows are sent interlaced in passes. For example, 100 rows give a stride of 3, pass 0
		// sends rows 0, 3, 6 and so on, and the stride is kept between 2 and 8.
		int stride = height/32;// shoot for 32 steps
		if (stride < 2) stride = 2; // at least 2 passes
		if (stride > 8) stride = 8; // at most 8 passes, no matter how large, send every 8th row per pass

		for (int i = 0;i < stride;i++)
		{
			for (int y = i;y < height;y+= stride)
			{
				// An interrupt stops sending between rows. Interrupted clears the flag.
				if (Thread.interrupted())
					return;
				handleRequestImageBlocks(y, width, sendImg);
			}
		}
	}

	protected void handleRequestImageBlocks(int y, int width, BufferedImage sendImg)
	{
        try{
			String request = "";

			// Send back image data to socket
			int x = 0;
			int dx = 0;
			int numRepeats;
			while (x < width)
			{
				if (isInterrupted())
					return;
				dx = width - x;
				// A row is sent in runs of at most 128 pixels.
				if (dx > 128)
					dx = 128;
				if (dx >= 0)
				{
					// Check if we should use repeat string pattern, instead
					if ((numRepeats = NetfittiProtocol.numRepeats(y, width, x, sendImg)) >= 8)
					{
						request = NetfittiProtocol.toStringRepeatImageBlock(sendImg, y, x, x + numRepeats);
						x+= numRepeats+1; // numRepeats counts 0 as 1 (there is one at least)
					}
					else
					{
						request = NetfittiProtocol.toStringImageBlock(sendImg, y, x, x + dx - 1);
						x+= dx;
					}
				}
				else // no more to send
				{
					x = width;
					request = "";
				}

				if (request != null && !request.equals(""))
					sender.sendInBackground("111 " + shapeIndex + " " + request);
			}
        }catch( Exception e ){ System.out.println("Could not handle request image block command!"); }
	}


}
