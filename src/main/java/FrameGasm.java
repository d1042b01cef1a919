/*
 * Provides a Swing editor window for assembly source with file, print and assembler menus, and a
 * two-pass assembler that turns the editor's text into 16-bit words. Assembling resets the shared
 * globs tables, then runs line() over every line twice: pass 1 collects labels and addresses, and
 * pass 2 emits words into the opcode table and builds the listing. Errors go through err(), which
 * records at most one error per line and can abandon the line by throwing. Without errors, a
 * listing and ROM/RAM images named after the source file are written as the options ask, and the
 * emulator starts only after an assembly without errors.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FrameGasm extends JFrame
{
JPanel      contentPane;
JScrollPane jScrollPane1= new JScrollPane();
JTextPane   jEditorPane1= new JTextPane();
JMenuBar    jMenuBar1= new JMenuBar();
JFileChooser chooser= new JFileChooser(".");
/**
 * Holds the label, opcode and error tables and the current address, shared by all assembler
 * methods.
 */
globs       myglobs= new globs();
m_lines     ml;
File        file;
/**
 * Assembly state shared by line() and its helpers: the current pass (1 or 2), the 1-based source
 * line for error records, and the register PUSH and POP use as stack pointer.
 */
int         pass,lnum,stackreg;
/**
 * Set by END to stop the current pass before the remaining lines.
 */
boolean     ende;
/**
 * The hex words of the current line, each written as a space and four digits, for the listing.
 */
StringBuffer lw;

  public FrameGasm()
   {
   setTitle("T3asm");
   setDefaultCloseOperation(EXIT_ON_CLOSE);
   contentPane=(JPanel)getContentPane();
   contentPane.setLayout(new BorderLayout());
   jEditorPane1.setFont(new Font("Monospaced",Font.PLAIN,12));
   jScrollPane1.setPreferredSize(new Dimension(600,500));
   jScrollPane1.getViewport().add(jEditorPane1);
   contentPane.add(jScrollPane1,BorderLayout.CENTER);
   JMenu datei=new JMenu("Datei");
   // One chooser serves both dialogs, so it starts in the working directory and later opens where
   // the last dialog left off.
   item(datei,"\u00d6ffnen...",e-> { if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) open_file(chooser.getSelectedFile()); });
   item(datei,"Speichern...",e-> { if(chooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) save_file(chooser.getSelectedFile()); });
   item(datei,"Drucken...",e-> print());
   item(datei,"Beenden",e-> System.exit(0));
   JMenu asm=new JMenu("Assembler");
   // Success is reported only when assembly found no errors; otherwise assemble_show has already
   // opened the error window.
   item(asm,"Assemblieren",e-> { if(assemble_show()) JOptionPane.showMessageDialog(contentPane,"Keine Fehler"); });
   item(asm,"Emulator starten",e-> emu_start());
   item(asm,"Optionen...",e-> T3asm.myOptio.win.show());
   jMenuBar1.add(datei);
   jMenuBar1.add(asm);
   setJMenuBar(jMenuBar1);
   // while the emulator runs, a click on a line makes it the breakpoint
   jEditorPane1.addMouseListener(new MouseAdapter()
     {
      public void mousePressed(MouseEvent e)
        {
         // Clicks in an editable pane set no breakpoint.
         if(jEditorPane1.isEditable())return;
         Emul em=T3asm.myEmul;
         // -1 means no breakpoint; the old line is recoloured black before the new one is chosen.
         if(em.breakline!=-1)em.setcolor(em.breakline,Color.black);
         // The click point maps to a text offset, then to the 0-based index of the paragraph
         // element holding it; adding 1 gives a 1-based line number.
         em.breakline=jEditorPane1.getDocument().getDefaultRootElement().getElementIndex(jEditorPane1.viewToModel2D(e.getPoint()))+1;
         em.setcolor(em.breakline,Color.red);
        }
     }
    );
   }

void item(JMenu m,String s,ActionListener l)
  {
   JMenuItem i=new JMenuItem(s);
   i.addActionListener(l);
   m.add(i);
  }

JTextPane get_pane()
  {
   return jEditorPane1;
  }

m_lines get_ml()
  {
   return ml;
  }

void open_file(File f)
  {
   try
    {
     // The whole file replaces the editor text; file and title change only after a successful
     // read, and later outputs are named after file.
     jEditorPane1.setText(Files.readString(f.toPath()));
     file=f;
     setTitle("T3asm - "+f.getName());
    }
   catch(IOException ex){JOptionPane.showMessageDialog(contentPane,"Datei nicht lesbar: "+f);}
  }

void save_file(File f)
  {
   try
    {
     Files.writeString(f.toPath(),jEditorPane1.getText());
     file=f;
     setTitle("T3asm - "+f.getName());
    }
   catch(IOException ex){JOptionPane.showMessageDialog(contentPane,"Datei nicht schreibbar: "+f);}
  }

void print()
  {
   PrinterJob job=PrinterJob.getPrinterJob();
   try
    {
     job.setPageable(new PageableText(jEditorPane1,job.defaultPage()));
     // Printing happens only if the print dialog is confirmed.
     if(job.printDialog())job.print();
    }
   catch(Exception ex){JOptionPane.showMessageDialog(contentPane,"Fehler beim Drucken: "+ex.getMessage());}
  }

// assembles the editor's text; with errors they are shown in ShowErr
boolean assemble_show()
  {
   try
    {
     if(assemble())return true;
     // The error window is refilled and shown on assembly errors; an I/O failure while writing
     // outputs also returns false.
     T3asm.myshowe.init();
     T3asm.myshowe.win.show();
    }
   catch(IOException ex){JOptionPane.showMessageDialog(contentPane,"Fehler beim Schreiben: "+ex.getMessage());}
   return false;
  }

void emu_start()
  {
   if(!assemble_show())return;
   T3asm.myEmul.setup_emu();
   T3asm.myEmul.win.show();
  }

static String bin2hex(int i)
  {
   // The added 0x10000 forces a fifth digit that substring drops, giving exactly four digits: 0x2A
   // gives 1002a, then 002A, and -1 gives FFFF.
   return Integer.toHexString((i&0xFFFF)|0x10000).substring(1).toUpperCase();
  }

// a decimal, $hex or 0x hex number, or a label's name
Mywert check_token(String s)
  {
   // Upper-casing lets $ff and 0xff parse, and label lookup sees the name upper-cased.
   s=s.toUpperCase();
   try
    {
     if(s.startsWith("$"))return new Mywert(Integer.parseInt(s.substring(1),16),false,0);
     if(s.startsWith("0X"))return new Mywert(Integer.parseInt(s.substring(2),16),false,0);
     return new Mywert(Integer.parseInt(s),false,0);
    }
   catch(NumberFormatException e){}
   Labels l=find_label(s);
   if(l!=null)return new Mywert(l.wert,true,0);
   // An unknown name yields 0 with err_invalid_num in ier; value() decides whether that counts as
   // an error.
   return new Mywert(0,false,globs.err_invalid_num);
  }

// the label of the open .LOCAL block first, then the global one
Labels find_label(String s)
  {
   Labels g=null;
   for(int i=0;i<myglobs.labtop.size();i++)
     {
      Labels l=(Labels)myglobs.labtop.get(i);
      // A match in the current scope returns at once; a global match is only kept, the last one
      // found, in case no scoped match appears.
      if(l.lab.equals(s)&&l.localv==scope())return l;
      if(l.lab.equals(s)&&l.localv==0)g=l;
     }
   return g;
  }

int scope()
  {
   // Labels outside a .LOCAL block get scope 0; inside one, the block's level number.
   return myglobs.get_localbool()?myglobs.get_locallevel():0;
  }

/*################################ ASSEMBLER ################################*/

// both passes over the editor's text; true without errors
boolean assemble() throws IOException
  {
   // Tables are cleared once per assembly, not per pass, so labels from pass 1 are still there in
   // pass 2.
   myglobs.labtop.clear();
   myglobs.opstop.clear();
   myglobs.clr_err();
   ml=new m_lines(jEditorPane1.getText());
   StringBuffer lst=new StringBuffer();
   for(pass=1;pass<=2;pass++)
     {
      // Each pass restarts at address 0, outside any local block, with R14 as stack register, so
      // both passes assign the same addresses and scope numbers.
      myglobs.set_adr(0);
      myglobs.set_locallevel(0);
      myglobs.set_localbool(false);
      stackreg=14;
      ende=false;
      for(lnum=1;lnum<=ml.li.size()&&!ende;lnum++)
        {
         lw=new StringBuffer();
         ml.iniParse(lnum-1);
         try
          {
           // err() throws IllegalStateException to abandon a faulty line; the catch skips it, so
           // that line gets no listing entry and assembly goes on with the next one.
           line();
           // the address of the line's first word, its words, the line
           if(pass==2)lst.append(bin2hex(myglobs.get_adr()-lw.length()*2/5)).append(lw).append('\t').append(ml.S_myline).append('\n');
          }
         catch(IllegalStateException ex){}
        }
     }
   // Pass-1 errors are recorded before pass-2 ones, so sorting restores line order.
   myglobs.errtop.sort((a,b)->((myerror)a).lnum-((myerror)b).lnum);
   if(myglobs.get_errcou()>0)return false;
   // The regex drops only an extension in the last path part, so dir/prog.asm becomes dir/prog
   // while a.b/prog stays; unsaved text uses unbenannt.
   String name=file==null?"unbenannt":file.getPath().replaceFirst("\\.[^./\\\\]*$","");
   if(T3asm.myOptio.ListCheck.isSelected())Files.writeString(new File(name+".lst").toPath(),lst);
   if(T3asm.myOptio.ROMRAMCheck.isSelected())
     {
      // One int per 16-bit word covers 64 KB; top holds the highest word index used below 0x8000
      // (ROM) and from 0x8000 up (RAM), -1 if none.
      int[] mem=new int[32768];
      int[] top={-1,-1};
      int a=0;
      for(int i=0;i<myglobs.opstop.size();i++)
        {
         OPS m=(OPS)myglobs.opstop.get(i);
         // ORG entries carry the new byte address in hex; code entries are stored at word index
         // a>>1.
         if(!m.op)a=Integer.parseInt(m.opco,16);
         else
          {
           mem[a>>1]=Integer.parseInt(m.opco,16);
           // a>>15 is 0 below 0x8000 and 1 above, so a word at 0x8004 goes to index 0x4002 and
           // raises top[1] to it.
           top[a>>15]=Math.max(top[a>>15],a>>1);
           a+=2;
          }
        }
      for(int k=0;k<2;k++)
        {
         StringBuffer sb=new StringBuffer();
         // Each image starts at its half's first word, 0 or 16384, and runs to the highest word
         // used, with gaps written as 0000; a half without words writes no file.
         for(int i=k*16384;i<=top[k];i++)sb.append(bin2hex(mem[i])).append('\n');
         if(top[k]>=0)Files.writeString(new File(name+(k==0?".rom":".ram")).toPath(),sb);
        }
     }
   return true;
  }

// one error a line; all but a label's end the line
void err(byte e)
  {
   // Only the first error of a line is recorded; err_label2 does not throw, so the line's
   // instruction is still assembled.
   boolean neu=true;
   for(int i=0;i<myglobs.get_errcou();i++)if(myglobs.get_error(i).lnum==lnum)neu=false;
   if(neu)myglobs.add_err(new myerror(lnum,e));
   if(e!=globs.err_label2)throw new IllegalStateException();
  }

void emit(int w)
  {
   // Pass 1 advances the address just as pass 2 does, so labels see the same layout that pass 2
   // emits.
   if(myglobs.get_adr()>0xFFFF)err(globs.err_bad_adr);
   if(pass==2)OPS.insert_op(bin2hex(w),true,lnum);
   lw.append(' ').append(bin2hex(w));
   myglobs.addto_adr(2);
  }

void expect(String s,byte e)
  {
   if(!ml.gettoken().equals(s))err(e);
  }

int reg()
  {
   String t=ml.gettoken();
   try
    {
     // Accepts R0 to R15; an empty or non-numeric token throws inside the try and falls through to
     // the error.
     int r=Integer.parseInt(t.substring(1));
     if(t.charAt(0)=='R'&&r>=0&&r<16)return r;
    }
   catch(RuntimeException ex){}
   err(globs.err_reg_exp);
   return 0;
  }

// a value; in pass 1 an unknown label counts 0, unless the value must be known then
int value(boolean known)
  {
   String t=ml.gettoken();
   if(t.length()==0||t.equals(";"))err(globs.err_syntax);
   Mywert w=check_token(t);
   // ORG, DEFS and EQU pass known=true because their value fixes addresses or a label already in
   // pass 1.
   if(w.ier!=0&&(pass==2||known))err(globs.err_invalid_num);
   return w.wert;
  }

int imm()
  {
   int n=value(false);
   if(n<0||n>15)err(globs.err_invalid_num);
   return n;
  }

void line()
  {
   String t=ml.gettoken();
   Labels lab=null;
   // A label is a token directly followed by a colon at the parse position.
   boolean haslab=ml.ind<ml.myline.length()&&ml.myline.charAt(ml.ind)==':';
   if(haslab)
     {
      ml.getnextChar();
      // Labels are defined in pass 1 only, so lab stays null in pass 2; a local label may share a
      // global label's name.
      if(pass==1)
        {
         Labels l=find_label(t);
         if(l!=null&&l.localv==scope())err(globs.err_label2);
         else myglobs.labtop.add(lab=new Labels(t,myglobs.get_adr(),lnum,scope(),true));
        }
      t=ml.gettoken();
     }
   if(t.length()==0||t.equals(";"))return;
   byte op=globs.fail_op;
   for(byte i=0;i<globs.ende_op;i++)if(t.equals(myglobs.get_memo(i)))op=i;
   if(op==globs.fail_op)err(globs.err_mneno_exp);
   int w=myglobs.get_hexa(op);
   // null means the token after the operands is still unread; branches that read it already leave
   // it set for the end-of-line check.
   t=null;
   // Opcode numbers are grouped by format, so the comparisons pick the operand layout by index
   // range; this group takes one register in bits 0-3.
   if(op<=globs.jmp_op||op==globs.prdez_op||op==globs.prhex_op)emit(w|reg());
   else if(op<=globs.bclri_op)
     {
      int d=reg();
      expect(",",globs.err_komma_exp);
      // Destination in bits 0-3; a source register (up to cmplt_op) or a 4-bit immediate in bits
      // 4-7.
      emit(w|(op<=globs.cmplt_op?reg():imm())<<4|d);
     }
   else if(op<=globs.stw_op)
     {
      int a=reg();
      expect(",",globs.err_komma_exp);
      expect("(",globs.err_klauf_exp);
      int b=reg();
      expect(")",globs.err_klazu_exp);
      int z=0;
      t=ml.gettoken();
      if(t.equals("+"))
        {
         z=value(false);
         boolean bytes=T3asm.myOptio.ByteOffset.isSelected();
         // With byte offsets the value must be even and at most 30, then halves, so +6 becomes 3;
         // otherwise 0 to 15. Offset goes to bits 8-11, base to 4-7, data register to 0-3.
         if(z<0||z>(bytes?30:15)||bytes&&z%2!=0)err(globs.err_invalid_offset);
         if(bytes)z=z/2;
         t=null;
        }
      emit(w|z<<8|b<<4|a);
     }
   else if(op<=globs.bf_op)
     {
      // The distance counts from the address after the branch word: at 0x0100 a target of 0x00FA
      // gives 0xFA-0x102 = -8, encoded 0xFF8. Range is checked in pass 2, when forward targets are
      // known.
      int d=value(false)-(myglobs.get_adr()+2);
      if(pass==2&&(d<-2048||d>2047))err(globs.err_invalid_offset);
      emit(w|d&0xFFF);
     }
   else if(op==globs.trap_op)emit(w|imm());
   else if(op<=globs.halt_op)emit(w);
   else if(op==globs.org_op)
     {
      int v=value(true);
      if((v&~0xFFFF)!=0)err(globs.err_bad_adr);
      myglobs.set_adr(v);
      // The false entry is an address change, which the ROM/RAM writer uses to place the words
      // that follow.
      if(pass==2)OPS.insert_op(bin2hex(v),false,lnum);
     }
   else if(op==globs.defw_op)
     {
      do
        {
         // One word per comma-separated value; the token after the last value stays in t for the
         // end-of-line check.
         emit(value(false));
         t=ml.gettoken();
        }
      while(t.equals(","));
     }
   else if(op==globs.defs_op)
     {
      // The count must be known in pass 1, since it moves all later addresses.
      for(int n=value(true);n>0;n--)emit(0);
     }
   else if(op==globs.equ_op)
     {
      if(!haslab)err(globs.err_syntax);
      int v=value(true);
      // In pass 1 the label's address is replaced by the value and l_or_e is cleared.
      if(lab!=null){lab.wert=v;lab.l_or_e=false;}
     }
   else if(op==globs.asc_op||op==globs.as0_op)
     {
      Mywert s=ml.getstrlen();
      if(s.ier!=0||ml.getnextChar()!='"')err(globs.err_string);
      // The string text ends just before the closing quote, so reading back s.wert characters from
      // there emits each as one word; AS0 adds a 0 word.
      for(int i=ml.ind-1-s.wert;i<ml.ind-1;i++)emit(ml.myline.charAt(i));
      if(op==globs.as0_op)emit(0);
     }
   else if(op==globs.end_op)ende=true;
   else if(op==globs.stack_op)stackreg=reg();
   else if(op==globs.push_op)
     {
      int x=reg();
      // PUSH lowers the stack register by 2 before storing; POP loads first and then raises it, so
      // the stack grows downward.
      emit(myglobs.get_hexa(globs.subi_op)|2<<4|stackreg);
      emit(myglobs.get_hexa(globs.stw_op)|stackreg<<4|x);
     }
   else if(op==globs.pop_op)
     {
      int x=reg();
      emit(myglobs.get_hexa(globs.ldw_op)|stackreg<<4|x);
      emit(myglobs.get_hexa(globs.addi_op)|2<<4|stackreg);
     }
   else if(op==globs.local_op)
     {
      // Each .LOCAL block gets a new level number, so its labels never clash with those of earlier
      // blocks in the same pass.
      myglobs.set_locallevel(myglobs.get_locallevel()+1);
      myglobs.set_localbool(true);
     }
   else if(op==globs.nlocal_op)myglobs.set_localbool(false);
   if(t==null)t=ml.gettoken();
   // Only a comment may follow the operands.
   if(t.length()>0&&!t.equals(";"))err(globs.err_syntax);
  }
}
