/*
 * Cleans up when the Emul window closes: it hides the EmuErr window, makes the main editor pane
 * editable, marks lines black, sets ende_pushed, relabels the clock button and stops the timer.
 */
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class  EmulWindowListener extends WindowAdapter
	{
    private final Emul emul;
    EmulWindowListener (Emul emul)
    {
    this.emul=emul;
    }
	public void windowClosing(WindowEvent e)
	{
	  if(T3asm.myemuerr.win.isShowing())T3asm.myemuerr.win.hide();
	  T3asm.myframe.get_pane().setEditable(true);
	  // A value of -1 means there is no line to reset.
	  if(emul.breakline!=-1)emul.setcolor(emul.breakline,Color.black);
	  if(emul.oldline!=-1)emul.setcolor(emul.oldline,Color.black);
	  emul.ende_pushed=true;
	  emul.ClockBut.setText("Start Clock");
	  emul.mytimer.stop();
	  }
	}
