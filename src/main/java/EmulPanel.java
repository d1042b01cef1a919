/*
 * Panel whose painting saves the Graphics in emul.pgra, then has emul.pleds draw.
 */
import java.awt.Graphics;

import javax.swing.JPanel;

class EmulPanel extends  JPanel
{
	private final Emul emul;

	EmulPanel(Emul emul) {
		this.emul = emul;
	}

	@Override
	public void paintComponent(Graphics pgra)
		{
		  emul.pgra=pgra;
	      emul.pleds(pgra);
		  }
}
