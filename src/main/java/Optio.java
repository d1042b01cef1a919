/*
 * Builds the options window: six check boxes on top, an ISR address field in the middle and an
 * Ende button below. Both the Ende button and the window's close action run check_ISR. check_ISR
 * parses the field text with myframe.check_token. If the code it returns is nonzero, it shows an
 * error dialog and puts the cursor back in the field. Otherwise it stores the value in myEmul.ISR
 * and hides the window.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class Optio
{
JFrame  win=new JFrame("Optionen");
JLabel  ISRLabel= new JLabel();
JCheckBox  ListCheck =new JCheckBox("Listing");
JButton  EndeBut= new JButton();
JCheckBox ROMRAMCheck=new JCheckBox("ROM/RAM-Files",false);
JCheckBox DolCheck=new JCheckBox("$-Style",false);
JCheckBox TrapCheck=new JCheckBox("Trap?",false);
/**
 * Byteoffset is the only box that starts ticked.
 */
JCheckBox ByteOffset=new JCheckBox("Byteoffset",true);
JCheckBox MMUCheck=new JCheckBox("MMU",false);
/**
 * This default text is parsed only when the user tries to leave the window, not when it is built.
 */
JTextField ISRField=new JTextField("$100",5);
JPanel pan1=new JPanel();
JPanel pan2=new JPanel();
Box mybox=Box.createVerticalBox();


final void check_ISR()
{
  String isrs=ISRField.getText();
  Mywert w;
  w=T3asm.myframe.check_token(isrs);
  // For a nonzero ier the window stays open and ISR keeps its old value.
  if(w.ier!=0)
		{
	   JOptionPane.showMessageDialog(pan1,"Ungültiger Wert im Feld ISR");
	   ISRField.requestFocus();
	   }
   else
	  {
	   T3asm.myEmul.ISR=w.wert;
	   win.hide();
	  }
}

public Optio()
{
  ISRLabel.setText("ISR-Adresse");
  EndeBut.setText("Ende");
  win.getContentPane().setLayout(new BorderLayout());
  // The frame does not close by itself. OptioWindowListener runs check_ISR instead, so the window
  // hides only once the field holds an accepted value.
  win.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  win.addWindowListener( new OptioWindowListener(this));
  pan1.setLayout(new FlowLayout());
  pan1.add(ISRLabel);
  pan1.add(ISRField);
  pan2.add(EndeBut);
  mybox.add(ROMRAMCheck);
  mybox.add(DolCheck);
  mybox.add(ListCheck);
  mybox.add(TrapCheck);
  mybox.add(ByteOffset);
  mybox.add(MMUCheck);
  win.getContentPane().add(mybox,BorderLayout.NORTH);
  win.getContentPane().add(pan1,BorderLayout.CENTER);
  win.getContentPane().add(pan2,BorderLayout.SOUTH);
  EndeBut.addActionListener(new ActionListener()
	 {
	  public void actionPerformed(ActionEvent e)
	    {
			check_ISR();
		}
     }
    );
 }
}
