/**
 * Recursive rpm halves its first argument and doubles the second, adding b when a is odd; main
 * prints " erg= 525".
 */
public class russ {

	// multiplication by halving and doubling
	static int rpm(int a, int b){
		if (a==0) return 0;
		else{
		 int y = rpm( a/2,2*b);
		 if (a % 2==1)
		 y+=b;              		 
         return y ;
		}
	}	
	public static void main(String[] args) {

		int b=25;
		int a=21;
        StringBuffer sb =new StringBuffer(" erg= " );
        sb.append(rpm(b,a));
		sb.append("\n");
        System.out.println(sb);

      }

}
