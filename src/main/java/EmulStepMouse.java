/*
 * Mouse handler that calls emul.one_step(true) on each mouse press, not on release.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class  EmulStepMouse extends MouseAdapter
	{
    private final Emul emul;
    EmulStepMouse (Emul emul)
    {
    this.emul=emul;
    }
	public void mousePressed(MouseEvent e)
	{
	  emul.one_step(true);
	 }
	}
