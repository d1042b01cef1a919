/*
 * Splits a source text into lines, tokenizes one line at a time and recolours a whole line in the
 * editor pane. The constructor breaks the text at each newline into li and copies the pane's
 * current character attributes into AS. iniParse must run for a line before gettoken, getstrlen or
 * getnextChar, because those read myline from position ind, which iniParse resets to 0.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class m_lines {
    SimpleAttributeSet AS;
    int ind;
    List li=new ArrayList();
    public m_lines(String s) {
        StringBuffer sb=new StringBuffer("");
        li.clear();
        for (int i=0; i<s.length(); i++){
            char c=s.charAt(i);
            if (c=='\n'){
                String s1=sb.toString();
                li.add(s1);
                sb=new StringBuffer("");
            }
            else sb.append(c);
        }
        // Keeps a last line that has no trailing newline; a text ending in a newline adds no empty
        // final entry.
        if(sb.length()>0) 
           {String s1=sb.toString();
            li.add(s1);
           }  
        
        AS = new SimpleAttributeSet(T3asm.myframe.get_pane().getCharacterAttributes());
    }
    
    String myline;
    String S_myline;
    
    // upper-cases the line up to the first double quote
    public void iniParse(int i){
     StringBuffer sb= new StringBuffer("");   
     ind=0;
     S_myline=(String) li.get(i);
     boolean boo=false;
     for (int j=0; j<S_myline.length();j++) {
        char c = S_myline.charAt(j);
        // Characters after the first quote keep their case, e.g. ab "cd" becomes AB "cd".
        if (!boo)c=Character.toUpperCase(c);
        if (c=='"') boo=true;
        sb.append(c);
     }
      myline=sb.toString();
    }
    
      public String gettoken(){
     StringBuffer sb= new StringBuffer("");
     while (ind<myline.length() && (myline.charAt(ind)==' '||myline.charAt(ind)=='\t') ) ind++;
     if(ind<myline.length()){
     // Each of , ( ) ; + is returned as a token on its own.
     if( (myline.charAt(ind)==',' ||myline.charAt(ind)=='('||myline.charAt(ind)==')'
         ||myline.charAt(ind)==';'||myline.charAt(ind)=='+')) 
     { sb.append(myline.charAt(ind));
       ind++;
     }
     else{
     boolean boo=false;    
     // A token grows until the line ends or the next character is a delimiter, blank, tab or
     // colon, which stays unread; after a quote character the next one is always appended, e.g.
     // "MOV R1,R2" yields MOV, R1, "," and R2.
     do{    
        char c = myline.charAt(ind);
        sb.append(c);
        ind++;
        if (ind==myline.length())boo=true;
         else if(c=='"')boo=false;
         else boo = myline.charAt(ind)==','||myline.charAt(ind)=='('
                     ||myline.charAt(ind)==')'||myline.charAt(ind)==' '
                     ||myline.charAt(ind)==':'||myline.charAt(ind)==';'
                     ||myline.charAt(ind)=='+'||myline.charAt(ind)=='\t';
     }while(!boo
     );
     }
    }
     return new String(sb);
    }
     
    /**
     * Counts the characters between quotes and leaves ind on the closing quote, e.g. "ab" gives
     * length 2. The third value is 1 if the next non-blank is not a quote or no closing quote
     * follows, and 0 for an empty rest of line.
     */
    public Mywert getstrlen(){
     int boo=0;
     int lent=0;
     while (ind<myline.length() && (myline.charAt(ind)==' '||myline.charAt(ind)=='\t') ) ind++;
     if(ind<myline.length() ){
          if(myline.charAt(ind)=='"'){ind++;
            while (ind<myline.length()&&(myline.charAt(ind)!='"') ) {lent++;ind++;}
            if(ind==myline.length())boo=1;
          }
          else boo=1;
     }
     return new Mywert(lent,false,boo);
    }
    
    public char getnextChar(){
     char c;   
     // At the end of the line, returns '\0' and leaves ind unchanged.
     if (ind==myline.length()) c='\0';
     else {
      c = myline.charAt(ind);
      ind++;    
     }
     return c;   
    }       
      
    public void mark(int lin, Color c){
        String s;
        int z1=0;
        int z2=0; 
        // Sums the lengths plus one newline each, so z1 to z2 spans line lin counted from one;
        // lines of 3 and 5 chars with lin 2 give 4 to 10.
        for (int i=0; i<lin;i++){
          s=(String)li.get(i); 
          z1=z2; 
          z2+=s.length()+1; 
        }  
        JTextPane tp= T3asm.myframe.get_pane();
        tp.setSelectionStart(z1);
        tp.setSelectionEnd(z2);
        AS.addAttribute(StyleConstants.Foreground, c);
        // Replaces the selection's attributes with AS, now carrying colour c, then collapses the
        // selection to z1.
        tp.setCharacterAttributes(AS,true);
        tp.setSelectionEnd(z1);
    }
    
    
    
    

}
