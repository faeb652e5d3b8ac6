// Stand-in for QuickTime for Java: a time and a duration in a track's time units.
package quicktime.std.clocks;

public class TimeInfo
{
	public final int time;
	public final int duration;

	public TimeInfo(int time, int duration)
	{
		this.time = time;
		this.duration = duration;
	}
}
