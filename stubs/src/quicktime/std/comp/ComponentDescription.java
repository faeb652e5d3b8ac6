// Stand-in for QuickTime for Java: a component's type and subtype (four-character codes as ints).
package quicktime.std.comp;

public class ComponentDescription
{
	private final int type;
	private final int subType;

	/** Describes every component of a type, with any subtype. */
	public ComponentDescription(int type)
	{
		this(type, 0);
	}

	ComponentDescription(int type, int subType)
	{
		this.type = type;
		this.subType = subType;
	}

	int getType()
	{
		return type;
	}

	public int getSubType()
	{
		return subType;
	}
}
