/*
 * Sets up the program. The static fields hold one instance of each window, and the other classes
 * reach them through these fields. main builds them all, shows only the main frame and places the
 * error and options windows at 100,100.
 */
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.UIManager;

  class T3asm
  {
   static ShowErr myshowe;
   static Optio myOptio;
   static Emul myEmul;
   static FrameGasm myframe;
   static EmuErr myemuerr;



public static void main (String args[])
{
 try
    {
       // If this look and feel fails, the exception is ignored and Swing's default stays.
       UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
   catch(Exception e)
    {
    }
myshowe=new ShowErr();
myOptio=new Optio();
myEmul=new  Emul();
myframe=new FrameGasm();
myemuerr=new EmuErr();
myframe.pack();
Rectangle erg=myframe.getBounds();
erg.x=100;
erg.y=100;
myframe.setBounds(erg);
myframe.show();
myshowe.win.pack();
 erg=myshowe.win.getBounds();
 erg.x=100;
erg.y=100;
myshowe.win.setBounds(erg);
myOptio.win.pack();
 erg=myOptio.win.getBounds();
 erg.x=100;
erg.y=100;
myOptio.win.setBounds(erg);
myEmul.win.pack();
 // The icon path is taken relative to the working directory.
 Image mybil=Toolkit.getDefaultToolkit().getImage("Tab.gif");
myEmul.win.setIconImage(mybil);
myemuerr.win.pack();
 erg=myemuerr.win.getBounds();
 erg.x=100;
erg.y=100;
myemuerr.win.setBounds(erg);
}
 }
