/*
 * Button handler that sets emul.gobool, then stores and starts an EmulRunThread, which runs
 * emul.runloop off the event thread.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  class EmulRunListener implements ActionListener
	{
    final Emul emul;
    EmulRunListener (Emul emul)
    {
    this.emul=emul;
    }
	public void actionPerformed(ActionEvent e)
	{
	 emul.gobool=true;
	 emul.t=new EmulRunThread(this);
	 emul.t.start();
	 }
	}
