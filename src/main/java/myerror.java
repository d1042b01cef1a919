/*
 * Records one assembly error as a line number and an error code, and shows every error collected
 * in the main frame's globs. showerrors first reports the count. Then, for each error, it colours
 * that line red, turns the previous error's line back to black, and shows the line number with
 * erma's message.
 */
import java.awt.Color;

import javax.swing.JOptionPane;

class myerror {
    int lnum;
    byte what ;

    public myerror(int n,byte w){
      lnum=n;
      what=w;
   }
    
   public  static void showerrors(){
       int llin=-1;
       int i,s=T3asm.myframe.myglobs.errtop.size();
       JOptionPane.showMessageDialog(T3asm.myframe.contentPane, "err= " + s);
       for (i=0;i<s;i++){ 
         myerror e=(myerror)T3asm.myframe.myglobs.errtop.get(i);
         T3asm.myframe.ml.mark(e.lnum,Color.red);
         if (i>0)T3asm.myframe.ml.mark(llin, Color.black);
         
         llin=e.lnum;
         
         JOptionPane.showMessageDialog(T3asm.myframe.contentPane, "error "+e.lnum+erma(e.what));
       }
       // Resets the last marked line, which the loop leaves red.
       if(s>0)T3asm.myframe.ml.mark(llin, Color.black);
  }            

    /**
     * Codes with no branch here, such as err_inval_op, get the question-mark text.
     */
    static String erma(byte b){ 
     if (b==globs.err_label2)return " - Mehrfach definiertes Label" ;
     else if (b==globs.err_syntax)return " - Fehlerhafte Syntax" ; 
     else if (b==globs.err_mneno_exp)return " - Assemblerbefehl erwartet" ; 
     else if (b==globs.err_klauf_exp)return " -  (erwartet" ; 
     else if (b==globs.err_komma_exp)return " - , erwartet" ;
     else if (b==globs.err_klazu_exp)return " - ) erwartet" ;
     else if (b==globs.err_reg_exp)return  " - Register erwartet" ;
     else if (b==globs.err_invalid_num)return " - Ungültige Zahl oder undefiniertes Label"   ;
     else if (b==globs.err_invalid_offset)return " - Ungültiger Offset" ;
     else if (b==globs.err_string)return  "Ungültiger String" ;
     else if (b==globs.err_bad_adr)return  "Adresse größer als $FFFF" ;
     else return " - ?????????"; 
    } 
}
