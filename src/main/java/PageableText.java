/*
 * Prints the text of a JTextPane as pages of up to 56 lines in 9-point Courier, with tabs expanded
 * and a "- n -" page number at the foot of each page. The constructor splits the text through
 * m_lines and fixes the page count. print() then draws one page at a time from that list of lines.
 * It uses the fields i, j, k, y and the strings as scratch state, and each call sets them again.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;

import javax.swing.JTextPane;

class PageableText implements Pageable,Printable {
    // Font attributes for printing
  static public String FONTFAMILY="Courier";
  static public int FONTSIZE=9;
  // Page attributes
  static int Left_margin=80;
  static int page_margin=250;
  static int botlin=770;
  static int LineSpace=12;
  static int maxlin=56;
   PageFormat format;
   int numPages;
   m_lines ml;
   int lcou;
   int y,i,j,k;
   String stri_in,stri,stri_out;
   StringBuffer strib;
   char let;

    public  PageableText(JTextPane ta, PageFormat pf) throws IOException {
      format = pf;
      try
      {
      stri=ta.getText();
      ml=new m_lines(stri);
      // For example, 100 lines give 1 + 100/56 = 2 pages, and 30 lines give 1 page. If reading the
      // text throws, numPages stays 0 and getNumberOfPages reports no pages.
      numPages =1+(ml.li.size()/maxlin);
      }
      catch(Exception e){    System.out.println("P-Mist");		 }
     }

    public int getNumberOfPages() {
      return numPages;
    }

    public PageFormat getPageFormat(int i) {
      return format;
    }

   public Printable getPrintable(int i) {
   return this;
  }

   public int print(Graphics g, PageFormat pf, int page) {
   // Page numbers are zero-based. Any page outside 0..numPages-1 draws nothing.
   if (page<0 || page>=numPages) return NO_SUCH_PAGE;
   g.setFont(new Font(FONTFAMILY,Font.PLAIN,FONTSIZE));
   g.setColor(Color.black);
   i = (page)*maxlin;
   int ne=i+maxlin-1;
   y=7*LineSpace;
   while ((i<ml.li.size()) && (ne>=i))
         {
          i++;
          stri_in=(String)ml.li.get(i-1);
          strib=new StringBuffer("");
          k=0;
           // expand tabs to the next multiple of 10 columns
           for(j=0;j<stri_in.length();j++)
	 		  {
			   let=stri_in.charAt(j);
			   // k counts output columns. With "ab\tc", a and b bring k to 2, and the tab pads to
			   // k = 10, so c lands in column 10. A tab that starts at k = 10 still adds one space
			   // first, which takes it on to 20.
			   if(let==9)
		         {k++;strib.append(' ');
                   while(k % 10 != 0){k++;strib.append(' ');};}
			   else
                 {strib.append(let); k++;}
		       }
       g.drawString(strib.toString(), Left_margin, y);
       y += LineSpace;
     }
      // Page index 1 prints "- 2 -" at x 250, y 770.
      stri_out=new StringBuffer().append("- ").append(String.valueOf(page+1)).append(" -").toString();
      g.drawString(stri_out, page_margin, botlin);
      return PAGE_EXISTS;
 }
}
