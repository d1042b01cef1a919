/**
 * Thread that only calls runloop on the Emul reached through its listener.
 */
class EmulRunThread extends Thread
{
	private final EmulRunListener listener;
	EmulRunThread(EmulRunListener o)
	{
	listener=o;
	}
	public void run(){listener.emul.runloop();}
}
