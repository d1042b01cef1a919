import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  class EmulStopListener implements ActionListener
	{
    final Emul emul;
    EmulStopListener (Emul emul)
    {
    this.emul=emul;
    }
	public void actionPerformed(ActionEvent e)
	{
	 emul.gobool=false;
	 emul.t=new EmulStopThread(this);
	 emul.t.start();
	 }
	}
