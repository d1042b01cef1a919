/**
 * Holds a string, an int value, a line number, a level and a flag; glob and done start false.
 */
class Labels
{
    String lab;
    int wert;
    int lin;
    int localv;
    boolean l_or_e;
    boolean glob;
    boolean done;

    public Labels(String st,int w,int zl,int lev,boolean x)
	{
	 lab=st;
	 wert=w;
     lin=zl;
     l_or_e=x;
	  localv=lev;
	  glob=false;done=false;
     }
   }
