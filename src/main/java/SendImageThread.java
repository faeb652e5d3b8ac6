import java.awt.image.BufferedImage;

public class SendImageThread extends Thread
{
	protected Sender sender;
	protected BufferedImage sendImg;
	protected NetfittiSettings settings;

	public SendImageThread(Sender sender, BufferedImage sendImg, NetfittiSettings settings)
	{
		super();
		this.sender = sender;
		this.sendImg = sendImg;
		this.settings = settings;
	}

	public void run()
	{
		// lower the priority
		setPriority(Thread.MIN_PRIORITY);

		// Repaint is forced on while sending, and the earlier value is restored on both the normal
		// and the interrupted exit.
		settings.setStatusStr("Sending image...");
		boolean hadRepaint = settings.repaint;
		settings.repaint = true;


        try{
			if (sendImg != null)
				sender.send("106 " + NetfittiProtocol.toStringImage(sendImg));
		}catch( Exception e ){ System.out.println("Could not handle request image command!"); sendImg = null; }

		// With no image, or none that was announced, no rows are sent.
		int height = (sendImg == null) ? 0 : sendImg.getHeight();
		int width = (sendImg == null) ? 0 : sendImg.getWidth();
		// The rows are interlaced the same way as for image shapes: the stride is height/32, kept
		// between 2 and 8.
		int stride = height/32;// shoot for 32 steps
		if (stride < 2) stride = 2; // at least 2 passes
		if (stride > 8) stride = 8; // at most 8 passes, no matter how large, send every 8th row per pass

		for (int i = 0;i < stride;i++)
		{
			for (int y = i;y < height;y+= stride)
			{
				if (Thread.interrupted())
				{
					settings.setStatusStr(null);
					settings.repaint = hadRepaint;
					return;
				}
				handleRequestImageBlocks(y, width);
			}
		}
		settings.setStatusStr(null);
		settings.repaint = hadRepaint;
	}

	protected void handleRequestImageBlocks(int y, int width)
	{
        try{
			String request = "";

			// Send back image data to socket
			int x = 0;
			int dx = 0;
			int numRepeats;
			while (x < width)
			{
				// An interrupt ends this row; the flag is kept so run() stops.
				if (isInterrupted())
					return;
				dx = width - x;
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
					sender.sendInBackground("107 " + request);
			}
        }catch( Exception e ){ System.out.println("Could not handle request image block command!"); }
	}


}
