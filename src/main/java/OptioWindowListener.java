/*
 * Routes the Optio window's close action to check_ISR, which hides it only when the ISR value is
 * valid.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class OptioWindowListener extends WindowAdapter
 {
	 private final Optio optio;

	 public void windowClosing(WindowEvent e) { optio.check_ISR();}

	 OptioWindowListener(Optio optio)
	 {
		this.optio=optio;
	 }
 }
