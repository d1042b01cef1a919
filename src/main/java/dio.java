/*
 * Reads U0 from the console and narrows the diode voltage x between 0 and 1 by halving. It prints
 * both bounds and the residual f after each step.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

class dio{
 static double x0,x1,xn,f,is,ut,u0,R;
 static int cou;
 static String instr;

  public static void main(String args[])
  {
   is=1e-14;
   ut=0.025;
   R=1000;
   x0=0;
   x1=1;
   cou=0;
  System.out.print("U0: ");
  InputStreamReader converter=new InputStreamReader(System.in);
  BufferedReader in=new BufferedReader(converter);
  try
   {instr=in.readLine();
	// If the input is missing or not a number, the exception is ignored and u0 keeps its default
	// of 0.
	u0=Double.valueOf(instr).doubleValue();
    }
  catch(Exception e){};
  // bisection for the diode voltage
 while((Math.abs(x0-x1)>0.0001) && (cou<12))
   {
	xn=0.5*(x0+x1);
    f=u0-R*is*(Math.exp(xn/ut)-1)-xn;
    // f falls as xn rises, so a positive f means the root lies above xn.
    if(f>0)x0=xn;
    else x1=xn;
    System.out.println(""+x0+"   "+x1+"   "+ f);
    cou++;
    }
   }
  }
