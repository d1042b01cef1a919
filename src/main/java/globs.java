/*
 * Holds the shared assembler state: numeric codes for every mnemonic and directive, error codes, a
 * table pairing each code with its mnemonic text and base instruction word, a running address and
 * an error list. The constructor fills memo and hexa by using the op codes as array indices, so
 * get_memo and get_hexa return the text and base word for a code. The address starts at zero and
 * moves through set_adr and addto_adr. Errors collect in errtop through add_err, are counted and
 * fetched by index, and are emptied by clr_err.
 */
import java.util.ArrayList;
import java.util.List;

public class globs {
    /**
     * Op codes double as indices into memo and hexa; only codes 0 to 51 have table entries, so
     * fail_op and ende_op lie outside that range.
     */
    static final byte fail_op  = -1;
	static final byte not_op  = 0 ;
    static final byte lslc_op = 1 ;
    static final byte lsrc_op = 2 ;
    static final byte asrc_op = 3 ;
    static final byte jmp_op  = 4 ;
    static final byte mov_op  = 5 ;
    static final byte addu_op = 6 ;
    static final byte addc_op = 7 ;
    static final byte subu_op = 8 ;
    static final byte and_op  = 9 ;
    static final byte or_op   = 10;
    static final byte xor_op  = 11;
    static final byte lsl_op  = 12;
    static final byte lsr_op  = 13;
    static final byte asr_op  = 14;
    static final byte cmpe_op = 15;
    static final byte cmpne_op= 16;
    static final byte cmpgt_op= 17;
    static final byte cmplt_op= 18;
    static final byte movi_op = 19;
    static final byte addi_op = 20;
    static final byte subi_op = 21;
    static final byte andi_op = 22;
    static final byte lsli_op = 23;
    static final byte lsri_op = 24;
    static final byte bseti_op= 25;
    static final byte bclri_op= 26;
    static final byte ldw_op  = 27;
    static final byte stw_op  = 28;
    static final byte bsri_op = 29;
    static final byte br_op   = 30;
    static final byte jsr_op  = 31;
    static final byte bt_op   = 32;
    static final byte bf_op   = 33;
    static final byte trap_op = 34;
    static final byte rfi_op  = 35;
    static final byte eepc_op = 36;
    static final byte halt_op = 37;
    static final byte org_op  = 38;
    static final byte defw_op = 39;
    static final byte defs_op = 40;
    static final byte equ_op  = 41;
    static final byte asc_op  = 42;
    static final byte as0_op  = 43;
    static final byte end_op  = 44;
    static final byte stack_op= 45;
    static final byte push_op = 46;
    static final byte pop_op  = 47;
    static final byte prdez_op= 48;
    static final byte prhex_op= 49;
    static final byte local_op= 50;
    static final byte nlocal_op=51;
    static final byte ende_op=  52;
    /**
     * Error codes are stored in each myerror and turned into message text by myerror.erma; for
     * example, err_label2 yields the duplicate-label message.
     */
    static final byte err_label2=0;
    static final byte err_syntax= 1;
    static final byte err_invalid_num= 2;
    static final byte err_invalid_offset= 3;
    static final byte err_mneno_exp=4;
    static final byte err_klauf_exp=5;
    static final byte err_komma_exp=6;
    static final byte err_klazu_exp=7;
    static final byte err_inval_op=8;
    static final byte err_string=9;
    static final byte err_reg_exp=10;
	static final byte err_bad_adr=11;
    

    /**
     * Current assembly address; it starts at 0 in the constructor and, being private, changes only
     * through set_adr and addto_adr.
     */
    private int adress;
    /**
     * Raw list of myerror objects in the order they were added; get_error casts entries back, and
     * myerror.showerrors reads this list directly.
     */
    List errtop = new ArrayList(); 
	int ISR;
    String inlin= new String();
    String line= new String();
    
    List labtop = new ArrayList();
    List opstop = new ArrayList();
    
    /**
     * Mnemonic text and base instruction word per op code; both arrays have 52 slots and the
     * constructor fills each one.
     */
    private String [] memo =new String[52];
    private int [] hexa=new int[52];
    private int locallevel;
	private boolean localbool;
    public globs()   {    
                                           
		// Register and immediate operations get a base word with a zero low byte, e.g. ADDU gives
		// 0x2100; directives get 0 except .PRHEX and .PRDEZ, which get 0x0810 and 0x0800.
		memo[mov_op]  = "MOV" ; hexa[mov_op]=0x2000;
        memo[addu_op]  = "ADDU" ; hexa[addu_op]=0x2100;
        memo[addc_op]  = "ADDC" ; hexa[addc_op]=0x2200;
        memo[subu_op]  = "SUBU" ; hexa[subu_op]=0x2300;
        memo[and_op]   = "AND" ; hexa[and_op]=0x2400;
        memo[or_op]    = "OR" ; hexa[or_op]=0x2500;
        memo[xor_op]   = "XOR" ; hexa[xor_op]=0x2600;
        memo[not_op ]  = "NOT" ; hexa[not_op]=0x2700;
        memo[lsl_op ]  = "LSL" ; hexa[lsl_op]=0x2800;
        memo[lsr_op ]  = "LSR" ; hexa[lsr_op]=0x2900;
        memo[asr_op ]  = "ASR" ; hexa[asr_op]=0x2A00;
        memo[lslc_op]  = "LSLC" ; hexa[lslc_op]=0x2C00;
        memo[lsrc_op]  = "LSRC" ; hexa[lsrc_op]=0x2D00;
        memo[asrc_op]  = "ASRC" ; hexa[asrc_op]=0x2E00;
        memo[cmpe_op]  = "CMPE" ; hexa[cmpe_op]=0x3000;
        memo[cmpne_op] = "CMPNE" ;  hexa[cmpne_op]=0x3100;
        memo[cmpgt_op] = "CMPGT" ;  hexa[cmpgt_op]=0x3200;
        memo[cmplt_op] = "CMPLT" ;  hexa[cmplt_op]=0x3300;
        memo[movi_op]  = "MOVI" ; hexa[movi_op]=0x3400;
        memo[addi_op]  = "ADDI" ; hexa[addi_op]=0x3500;
        memo[subi_op]  = "SUBI" ; hexa[subi_op]=0x3600;
        memo[andi_op]  = "ANDI" ; hexa[andi_op]=0x3700;
        memo[lsli_op]  = "LSLI" ;  hexa[lsli_op]=0x3800;
        memo[lsri_op]  = "LSRI" ; hexa[lsri_op]=0x3900;
        memo[bseti_op] = "BSETI" ; hexa[bseti_op]=0x3A00;
        memo[bclri_op] = "BCLRI" ; hexa[bclri_op]=0x3B00;
        memo[ldw_op ]  = "LDW" ; hexa[ldw_op]=0x4000;
        memo[stw_op ]  = "STW" ; hexa[stw_op]=0x5000;
        memo[bsri_op]  = "BSRI" ; hexa[bsri_op]=0x7000;
        memo[br_op]    = "BR" ; hexa[br_op]=0x8000;
        memo[jsr_op]   = "JSR" ; hexa[jsr_op]=0x9000;
        memo[bt_op]    = "BT" ; hexa[bt_op]=0xA000;
        memo[bf_op]    = "BF" ; hexa[bf_op]=0xB000;
        memo[jmp_op]   = "JMP" ; hexa[jmp_op]=0xC000;
        memo[trap_op]  = "TRAP" ; hexa[trap_op]=0xD000; 
        memo[rfi_op]   = "RFI" ; hexa[rfi_op]=0xE000; 
        memo[eepc_op]  = "EEPC" ; hexa[eepc_op]=0x6000; 
        memo[halt_op]  = "HALT" ; hexa[halt_op]=0xF000; 
        memo[defw_op]  = ".DEFW" ; hexa[defw_op]=0x0000; 
        memo[defs_op]  = ".DEFS" ; hexa[defs_op]=0x0000; 
        memo[org_op ]  = ".ORG" ; hexa[org_op]=0x0000; 
        memo[equ_op ]  = ".EQU" ; hexa[equ_op]=0x0000; 
        memo[asc_op ]  = ".ASCII" ; hexa[asc_op]=0x0000; 
        memo[as0_op]   = ".ASSHO" ; hexa[as0_op]=0x0000; 
        memo[stack_op] = ".STACK" ; hexa[stack_op]=0x0000; 
        memo[push_op]  = ".PUSH" ; hexa[push_op]=0x0000; 
        memo[pop_op ]  = ".POP" ; hexa[pop_op]=0x0000; 
        memo[prhex_op] = ".PRHEX" ;  hexa[prhex_op]=0x0810; 
        memo[prdez_op] = ".PRDEZ" ; hexa[prdez_op]=0x0800; 
		memo[local_op] = ".LOCAL" ;  hexa[local_op]=0x0000; 
		memo[nlocal_op] = ".ENDLOCAL" ; hexa[nlocal_op]=0x0000; 
        memo[end_op ]="\u002eEND"; hexa[end_op ]=0;
        adress=0;
    }



        public int get_adr() {
        return adress;
    }

    public void set_adr(int adress) {
        this.adress = adress;
    }
    
    
    /**
     * Adds a, which may be any int, including a negative one; no upper bound is checked here.
     */
    public void addto_adr(int a){
        adress+=a;
    }
    
    public void clr_err(){
        errtop.clear();
    }

    public int get_errcou(){
        return errtop.size();
    }
    
    /**
     * Throws IndexOutOfBoundsException for i outside 0 to get_errcou()-1.
     */
    public myerror get_error(int i){
     myerror r= (myerror)errtop.get(i);
     return r;
    } 
    
    public void add_err(myerror e){
        errtop.add(e);
    }

    /**
     * An index outside 0 to 51, such as fail_op, throws ArrayIndexOutOfBoundsException, as it does
     * in get_hexa.
     */
    public String get_memo(int i) {
        return memo[i];
    }
    
    public int get_hexa(int i){
		return hexa[i];
    }

    public int get_locallevel() {
        return locallevel;
    }

    public void set_locallevel(int locallevel) {
        this.locallevel = locallevel;
    }

    public boolean get_localbool() {
        return localbool;
    }

    public void set_localbool(boolean localbool) {
        this.localbool = localbool;
    }
}
