/*
 * Shows a window listing messages held in ErrVec, with a Clear button beside the list. The JList
 * takes its data from that vector. Each change to the vector is therefore followed by a
 * setListData call so that the list shows the new contents. The frame is built here but not shown.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class EmuErr {

	 JFrame win=new JFrame("Fehler");
	 JScrollPane Errscro=new JScrollPane();
	 JList ErrList=new JList();
	 JButton ClrBut =new JButton();
	 Box mybox=Box.createVerticalBox();
	 /**
	  * Backs ErrList. The list gets no notice when this vector changes, so code that changes it
	  * calls setListData again.
	  */
	 Vector ErrVec=new Vector(10);

	public EmuErr() {
	       ClrBut.setText("Clear");
		   win.getContentPane().setLayout(new BorderLayout());
		   Errscro.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		   Errscro.setMinimumSize(new Dimension(400, 150));
		   Errscro.setPreferredSize(new Dimension(400, 150));
		   Errscro.getViewport().add(ErrList, null);
		   win.getContentPane().add(Errscro, BorderLayout.WEST);
		   ClrBut.setPreferredSize(new Dimension(70, 27));
		   ClrBut.setMaximumSize(new Dimension(70, 27));
           Dimension d=new Dimension(75,200);
		   // The fixed 75x200 filler sits above the button in the vertical box and pushes Clear
		   // down the east side.
		   Box.Filler  myfill=new Box.Filler(d,d,d);
		   mybox.add(myfill);
		   mybox.add(ClrBut);
		   win.getContentPane().add(mybox,BorderLayout.EAST);
           ClrBut.addActionListener(new ActionListener()
        	   {
	                 public void actionPerformed(ActionEvent e)
	                 {
	                 // Emptying the vector alone would leave the old rows on screen until the list
	                 // is given the data again.
	                 ErrVec.clear();
	                 ErrList.setListData(ErrVec);
	             }
               }
           );
	       ErrVec.clear();
           ErrList.setListData(ErrVec);
	}
}
