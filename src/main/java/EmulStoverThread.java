/**
 * Calls runloop on the listener's emul field from its own thread once started.
 */
class EmulStoverThread extends Thread
{
	private final EmulStoverListener listener;
	EmulStoverThread(EmulStoverListener o)
	{
	listener=o;
	}
	public void run(){listener.emul.runloop();}
}
