// Stand-in for QuickTime for Java: a video track of n frames. Time is counted in frames: frame i
// (0-based) is the sample that starts at time i and lasts 1, so the duration is n.
// getNextInterestingTime looks for sample starts (flag nextTimeMediaSample, 16): going forward
// (rate > 0) it gives the first start after the given time, or at it too when nextTimeEdgeOK (16384)
// is set; going backward the last start before (or at) it; and time -1 when there is none.
// So a walk from time 0 with flags 16385 then 16 visits 0, 1, ..., n-1, then -1 (n steps count n
// frames, as QTMovie.getNumPages does), and 1-based frame k is at time k-1.
package quicktime.std.movies;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import quicktime.QTException;
import quicktime.qd.Pict;
import quicktime.std.clocks.TimeInfo;

public class Track
{
	private static final int EDGE_OK = 16384;

	private final List<BufferedImage> frames;

	Track(List<BufferedImage> frames)
	{
		this.frames = frames;
	}

	public int getDuration() throws QTException
	{
		return frames.size();
	}

	public TimeInfo getNextInterestingTime(int flags, int time, float rate) throws QTException
	{
		boolean edgeOK = (flags & EDGE_OK) != 0;
		int t;
		if (rate >= 0)
			t = Math.max(edgeOK ? time : time + 1, 0);
		else
			t = Math.min(edgeOK ? time : time - 1, frames.size() - 1);
		if (t < 0 || t >= frames.size())
			return new TimeInfo(-1, 0);
		return new TimeInfo(t, 1);
	}

	/** The frame shown at a time, as a Pict whose data is PNG (see Pict). */
	public Pict getPict(int time) throws QTException
	{
		if (time < 0 || time >= frames.size())
			throw new QTException("no frame at time " + time);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(frames.get(time), "png", out);
			return new Pict(out.toByteArray());
		}
		catch (IOException e)
		{
			throw new QTException("cannot make picture: " + e, e);
		}
	}
}
