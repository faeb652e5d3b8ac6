public class Res {
	public static final int	ARROW			= 0;
	public static final int	CHAT			= 1;
	public static final int	BACKGRND		= 2;
	// update this once more resourses are loaded
	public static final int	FINAL			= 2;
	public static final int	LOADI			= 0;
	public static final int	LOADF			= 3;
	public static final int	PROCESSI		= 0;
	public static final int	PROCESSF		= 1;
}
