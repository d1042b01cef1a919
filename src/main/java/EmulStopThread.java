class EmulStopThread extends Thread
{
	private final EmulStopListener listener;
	EmulStopThread(EmulStopListener o)
	{
	listener=o;
	}
	public void run(){listener.emul.runloop();}
}
