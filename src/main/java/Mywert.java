/**
 * Holds a value wert, a flag relo and a code ier; Optio treats a nonzero ier as an invalid value.
 */
public class Mywert
	{
	 int wert;
  	 boolean relo=false;
	 int ier;
  	 public Mywert(int w,boolean r,int e)
	  {
	   wert=w;
	   relo=r;
	   ier=e;
	  }
	}
