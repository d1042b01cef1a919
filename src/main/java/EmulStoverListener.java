/*
 * Button handler that clears emul.gobool, then stores a new EmulStoverThread in emul.t and starts
 * it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  class EmulStoverListener implements ActionListener
	{
    final Emul emul;
    EmulStoverListener (Emul emul)
    {
    this.emul=emul;
    }
	public void actionPerformed(ActionEvent e)
	{
	 emul.gobool=false;
	 emul.t=new EmulStoverThread(this);
	 emul.t.start();
	 }
	}
