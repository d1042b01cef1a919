/*
 * Steps through the errors stored in myframe.myglobs in a small window. init reads the error count
 * and shows error 0. The next and previous buttons change index and call shw. shw colours the
 * current error's line red in myframe.ml and sets the line shown before it back to black. It then
 * scrolls the editor so the error line sits mid-view and puts the message text from myerror.erma
 * in the label. Ende sets the last marked line back to black and hides the window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ShowErr
{
JFrame  win=new JFrame("Fehler");
JLabel  ErrLabel= new JLabel();
JButton  EndeBut= new JButton();
JButton  PlusBut= new JButton();
JButton  MinuBut= new JButton();
/**
 * Holds the line marked red by the last shw call. -1 means no line is marked.
 */
int oldline=-1;
int index,si;

  public ShowErr()
   {
   ErrLabel.setText(" Ein Fehler");
   ErrLabel.setBorder(new EmptyBorder(10,10,10,10));
   EndeBut.setText("Ende");
   PlusBut.setText("n\u00e4chster");
   MinuBut.setText("letzter");
   JPanel pan2=new JPanel();
   win.getContentPane().setLayout(new BorderLayout());
   pan2.setLayout(new FlowLayout());
   pan2.add(EndeBut);
   pan2.add(PlusBut);
   pan2.add(MinuBut);
   win.getContentPane().add(ErrLabel,BorderLayout.CENTER);
   win.getContentPane().add(pan2,BorderLayout.SOUTH);
   EndeBut.addActionListener(new ActionListener()
	 {
	  public void actionPerformed(ActionEvent e)
	    {
	     T3asm.myframe.ml.mark(oldline,Color.black);
	  	 T3asm.myshowe.win.hide();
		}
     }
    );
   PlusBut.addActionListener(new ActionListener()
	 {
	  public void actionPerformed(ActionEvent e)
	    {
	     index=index+1;
	     shw(index);
		}
     }
    );
   MinuBut.addActionListener(new ActionListener()
	 { 
       public void actionPerformed(ActionEvent e)
       { 
	     index=index-1;
	     shw(index);
       }
  	 }
     );
   }

public void init()
  {
  // Both values are reset here so that a new run starts at the first error with no line left to
  // restore.
  oldline=-1;
  index=0;
  si=T3asm.myframe.myglobs.get_errcou();
  shw(index);
  }

public void shw(int i)
 {
  String mirr=null;
  myerror errorn;
  Rectangle bounds;
  Font font  ;
  int fontHeight;
  Dimension Vsize;
  // Sets which buttons work from index and si. With si = 3, index 2 disables next and index 0
  // disables previous, so the buttons keep index within 0..si-1.
  if(i>=si-1)PlusBut.setEnabled(false);
  else PlusBut.setEnabled(true);
  if(i==0)MinuBut.setEnabled(false);
  else MinuBut.setEnabled(true);
  errorn=T3asm.myframe.myglobs.get_error(i);
  T3asm.myframe.ml.mark(errorn.lnum,Color.red);
  if(i>=0)T3asm.myframe.ml.mark(oldline,Color.black);
  // The line is remembered so that the next shw or the Ende button can set it back to black.
  oldline=errorn.lnum;
  font=T3asm.myframe.jEditorPane1.getFont();
  fontHeight = T3asm.myframe.jEditorPane1.getFontMetrics(font).getHeight();
  Vsize=T3asm.myframe.jScrollPane1.getViewport().getExtentSize();
  bounds=new Rectangle(Vsize);
  bounds.x=0;
  // center the error line vertically in the viewport
  bounds.y=fontHeight*errorn.lnum-Vsize.height/2;
  // Lines near the top would give a negative y, so y is clamped at 0.
  if(bounds.y<0)bounds.y=0;
  T3asm.myframe.jEditorPane1.scrollRectToVisible(bounds);
  ErrLabel.setText(new StringBuffer().append("Error - ").append(myerror.erma(errorn.what)).toString());
  }
}
