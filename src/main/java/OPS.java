/**
 * Holds a string, a flag and a line number; insert_op appends a new entry to
 * myframe.myglobs.opstop.
 */
class OPS
{
	 String opco;
     boolean op;
     int linum;
     public OPS(String s,boolean x,int lnr)
	 {
	  opco=s;
      op=x;
      this.linum=lnr;
	 }


public static void insert_op(String s,boolean x,int lnr)
{
  OPS lops=new OPS(s,x,lnr);
  T3asm.myframe.myglobs.opstop.add(lops);
   }



}
