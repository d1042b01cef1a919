/*
 * Builds a Swing window that shows and runs a 16-bit machine whose memory is an int array of
 * 16-bit words. Addresses below 0x8000 are ROM, those from 0x8000 up are RAM, and 0x7000 and
 * 0x7002 are a terminal port and a four-digit LED port. An optional MMU remaps each 4 KB page.
 * setup_emu resets the state and loads the assembled program, and runloop drives one_step, which
 * fetches, dispatches on the top nibble, then handles breakpoints, interrupts and the display. The
 * table listeners parse user edits back into mem, regs, PC and EPC only while edi_mode is true, so
 * code that writes cells turns edi_mode off first.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;

public class Emul extends JFrame 
{
	JFrame    win= new JFrame("Emulator");
	/**
	 * Every data column is colw pixels wide. RAMtab has RAM_rows rows: the first RAM_rows-20 show
	 * RAM from 0x8000 and the last 20 show the top of memory.
	 */
	int       colw= 47, RAM_rows= 431;
	Box       mybox1,mybox2,REGbox,RAMbox,ROMbox,MMUbox,Butbox,Butbox2;
	JScrollPane Scro1,Scro2,Scro3;
	JButton   GoBut,StepBut,StopBut,StoverBut,ClterBut,InterBut,ClockBut,ClramBut;
	JCheckBox BreakCheck;
	JPanel    panel1,panel2,Carbox;
	Graphics  pgra;
	JPanel    panel3;
	JTextArea Termi;
	JLabel    CarryLabel;
	JTable	  REGnam,REGtab,ROMnam,ROMtab,RAMnam,RAMtab,MMUnam,MMUtab;
	Box.Filler Fill1,Fill2; 
	Timer     mytimer;
	/**
	 * mem is indexed by word, not byte; fetch and putmem turn byte addresses into indexes. lines
	 * maps a byte address to its source line. regs holds 19 entries, but the code shown uses only
	 * 0..15 and 18.
	 */
	int[]     mem,lines,regs,MMU,koorx,koory;
	boolean[] koorb;
	/**
	 * PC and EPC hold byte addresses. opco is the instruction being executed and appears in the IR
	 * row. ISR is the interrupt entry address, and LEDS holds four hex digits, one per nibble.
	 */
	int       PC,PC_old,EPC,temp,opco,ISR,LEDS;
	boolean   carry;
	int       oldline;
	int       breakline;
	boolean   ende_pushed;
	boolean   errswi;
	int       ret_adr;
	/**
	 * gobool picks free running over single stepping in runloop. load_mode allows writes into ROM
	 * while loading, and edi_mode enables the cell-edit listeners.
	 */
	boolean   gobool,load_mode,edi_mode;
	boolean   term_ready;
	int       act_lind;
	int       intvec;
	boolean   wait;
	char      oldchar;
	Thread    t;

    	public Emul()
    	{
	    mybox1= Box.createHorizontalBox();
	    mybox2= Box.createHorizontalBox();
	    REGbox= Box.createHorizontalBox();
	    RAMbox= Box.createHorizontalBox();
	    ROMbox= Box.createHorizontalBox();
	    MMUbox= Box.createHorizontalBox();
	    Scro1 = new JScrollPane();
	    Scro2 = new JScrollPane();
	    Scro3 = new JScrollPane();
	    GoBut = new JButton();
	    StepBut= new JButton();
	    StopBut= new JButton();
	    StoverBut= new JButton();
	    ClterBut= new JButton();
	    InterBut= new JButton();
	    ClockBut= new JButton();
	    ClramBut= new JButton();
	    Butbox= Box.createVerticalBox();
	    Butbox2= Box.createVerticalBox();
	    BreakCheck= new JCheckBox("Break on Error?",false);
	    panel1= new JPanel();
	    panel2= new JPanel();
	    Carbox= new JPanel();
	    // EmulPanel gets a reference to this emulator.
	    panel3= new EmulPanel(this);
	    Termi = new JTextArea("");
	    CarryLabel= new JLabel("Carry=?",SwingConstants.CENTER);
	    REGnam= new namTab(this,19,1,35);
	    REGtab= new tabTab(this,19,1,colw);
	    ROMnam= new namTab(this,40,1,colw);
	    ROMtab= new tabTab(this,40,5,colw);
	    RAMnam= new namTab(this,RAM_rows,1,colw);
	    RAMtab= new tabTab(this,RAM_rows,5,colw);
	    MMUnam= new namTab(this,16,1,25);
	    MMUtab= new tabTab(this,16,1,colw);
	    Fill1 = new Box.Filler(new Dimension(5,5),new Dimension(5,5),new Dimension(5,5));
	    Fill2 = new Box.Filler(new Dimension(10,10),new Dimension(10,10),new Dimension(10,10));
	    // The one-second repeating timer raises an interrupt request each time it fires; it starts
	    // only from the clock button.
	    mytimer= new Timer(1000,null);
	    mem   = new int[65536];
	    lines = new int[65536];
	    regs  = new int[19];
	    MMU   = new int[16];
	    // Start offsets of the seven display segments, relative to a digit's box. koorb true means
	    // a 16-pixel horizontal stroke, false a vertical one.
	    koorx = new int[7];
	    koory = new int[7];
	    koorb = new boolean[7];
	    ISR   = 256;
	    LEDS  = 0;
	    // 255 is the "no pending character" value that termout compares against.
	    oldchar= (char)255;
		
	    //LCD-Koordinaten
	    koorx[0]= 7; 
	    koory[0]= 5; 
	    koorb[0]= true;
	    koorx[1]= 7; 
	    koory[1]= 25; 
	    koorb[1]= true;
	    koorx[2]= 7; 
	    koory[2]= 45; 
	    koorb[2]= true;
	    koorx[3]= 5; 
	    koory[3]= 7; 
	    koorb[3]= false;
	    koorx[4]= 5; 
	    koory[4]= 27; 
	    koorb[4]= false;
	    koorx[5]= 25; 
	    koory[5]= 7; 
	    koorb[5]= false;
	    koorx[6]= 25; 
	    koory[6]= 27; 
	    koorb[6]= false;
		
	    //***Grafi***
	    win.getContentPane().setLayout(new BorderLayout());

	    win.addWindowListener(new EmulWindowListener(this));
	    REGnam.setValueAt("R0",0,0);
	    REGnam.setValueAt("R1",1,0);
	    REGnam.setValueAt("R2",2,0);
	    REGnam.setValueAt("R3",3,0);
	    REGnam.setValueAt("R4",4,0);
	    REGnam.setValueAt("R5",5,0);
	    REGnam.setValueAt("R6",6,0);
	    REGnam.setValueAt("R7",7,0);
	    REGnam.setValueAt("R8",8,0);
	    REGnam.setValueAt("R9",9,0);
	    REGnam.setValueAt("R10",10,0);
	    REGnam.setValueAt("R11",11,0);
	    REGnam.setValueAt("R12",12,0);
	    REGnam.setValueAt("R13",13,0);
	    REGnam.setValueAt("R14",14,0);
	    REGnam.setValueAt("R15",15,0);
	    REGnam.setValueAt("PC",16,0);
	    REGnam.setValueAt("IR",17,0);
	    REGnam.setValueAt("EPC",18,0);

	    String t;
	    for(int i=0; i<16; i++)
	    {
	    	MMUnam.setValueAt(Integer.toString(i),i,0);
			// Page 7 maps to itself (0x7000), so the terminal, LED and MMU addresses stay in place
			// when mapping is on. Every other page starts out mapped to page 0.
			if(i!=7)
			{
				t= "0000";
				MMU[i]= 0;
			}
	    	else
			{
				t= "7000";
				MMU[i]= Integer.parseInt(t,16);
			}
	    	MMUtab.setValueAt(hexs(t),i,0);
	    }

   	    // Row 16 is PC, 17 is IR (opco) and 18 is EPC, in the order of the REGnam labels.
   	    REGtab.getModel().addTableModelListener(new TableModelListener() 
	    {
	    	public void tableChanged(TableModelEvent e) 
	    	{
		    // Without this guard, the setValueAt below would fire this listener again and recurse.
		    if(edi_mode)
		    {
			int line= e.getFirstRow();
			int colu= e.getColumn();
			String s= (String)REGtab.getValueAt(line,colu);

			if(s==null) s= "";
			if(s.length()>0)
			{
				// check_token parses the typed text. A nonzero ier keeps the old value, so a bad
				// entry changes nothing except how the cell is formatted.
				Mywert mw= T3asm.myframe.check_token(s);
				if (mw.ier!=0) 
				{
					System.out.println(" FEHLER!");
					mw.wert= line<16 ? regs[line] : line==16 ? PC : line==17 ? opco : EPC;
				}
				if (line<16) regs[line]= mw.wert;
				else if (line==16) PC = mw.wert;
				else if (line==17) opco =mw.wert;
				else EPC= mw.wert;
			}

			if(line<16) s= FrameGasm.bin2hex(regs[line]);
			else if (line==16) s= FrameGasm.bin2hex(PC);
			else if (line==17) s= FrameGasm.bin2hex(opco);
			else s= FrameGasm.bin2hex(EPC);

			// The cell is rewritten in canonical hex with the listener off, then the listener is
			// turned back on.
			edi_mode=false;
			REGtab.setValueAt(hexs(s),line,0);
			edi_mode=true;
		    }
		}
	    });

	    ROMtab.getModel().addTableModelListener(new TableModelListener() 
	    {
	    	public void tableChanged(TableModelEvent e) 
	    	{
		    if(edi_mode)
		    {
			int line= e.getFirstRow();
			int colu= e.getColumn();
			String s= (String)ROMtab.getValueAt(line,colu);

			if(s==null) s= "";
			if(s.length()>0)
			{
				Mywert mw= T3asm.myframe.check_token(s);
				if (mw.ier!=0)
				{
					System.out.println(" FEHLER!");
					// ROMtab shows five words per row, so cell (line, colu) is word 5*line+colu,
					// the same layout putmem uses for ROM.
					mw.wert= mem[5*line+colu];
				}
					
				mem[5*line+colu]= mw.wert;
			}
			s= FrameGasm.bin2hex(mem[5*line+colu]);

			edi_mode=false;
			ROMtab.setValueAt(hexs(s),line,colu);
			edi_mode=true;
		    }
		}
	    });

	    RAMtab.getModel().addTableModelListener(new TableModelListener() 
	    {
	    	public void tableChanged(TableModelEvent e) 
	    	{
		    if(edi_mode)
		    {
			int line= e.getFirstRow();
			int colu= e.getColumn();
			int ind;
			// Rows 0..410 start at word 32768 (byte 0x8000). Row 411 and later start at word
			// 49052, which is byte 0x8000+(49052-32768)*2 = 0xFF38, matching the RAM labels
			// written in setup_emu.
			if(line<RAM_rows-20) ind= 32768+5*line+colu;
			else                 ind= 49052+5*(line-RAM_rows+20)+colu;

			String s= (String)RAMtab.getValueAt(line,colu);

			if(s==null) s= "";
			if(s.length()>0)
			{
				Mywert mw= T3asm.myframe.check_token(s);
				if (mw.ier!=0) 
				{
					System.out.println(" FEHLER!");
					mw.wert= mem[ind];
				}
				mem[ind]= mw.wert;
			}
			s= FrameGasm.bin2hex(mem[ind]);

			edi_mode=false;
			RAMtab.setValueAt(hexs(s),line,colu);
			edi_mode=true;
		    }
		}
	    });

	    // 6*colw+19 = 301 pixels: one label column and five data columns of 47 pixels, plus 19.
	    Scro1.setPreferredSize(new Dimension(6*colw+19,287));
	    Scro1.setMaximumSize  (new Dimension(6*colw+19,287));
	    Scro2.setPreferredSize(new Dimension(6*colw+19,287));
	    Scro2.setMaximumSize  (new Dimension(6*colw+19,287));

	    ROMbox.add(ROMnam);
	    ROMbox.add(ROMtab);
	    Scro1.getViewport().add(ROMbox);

   	    RAMbox.add(RAMnam);
	    RAMbox.add(RAMtab);
	    Scro2.getViewport().add(RAMbox);

	    REGbox.add(REGnam);
	    REGbox.add(REGtab);

	    MMUbox.add(MMUnam);
	    MMUbox.add(MMUtab);

	    Carbox.setLayout(new BorderLayout());
	    Carbox.add(REGbox,"North");
	    Carbox.add(CarryLabel,"South");

	    mybox1.add(Carbox);
	    mybox1.add(Fill1);
	    mybox1.add(Scro1);
	    mybox1.add(Fill2);
	    mybox1.add(Scro2);
	    mybox1.add(MMUbox);

	    panel1.setLayout(new GridLayout(3,2,10,15));
	    Font font= new Font("Times Roman",Font.BOLD,10);

	    GoBut.setFont(font);
	    GoBut.setPreferredSize(new Dimension(60,25));
	    GoBut.setMaximumSize(new Dimension(60,25));
	    GoBut.setText("Go");
	    GoBut.addActionListener(new EmulRunListener(this));
	    panel1.add(GoBut, null);

	    StepBut.setPreferredSize(new Dimension(60,25));
	    StepBut.setMaximumSize(new Dimension(60,25));
	    StepBut.setFont(font);
	    StepBut.setText("Step");
	    StepBut.addMouseListener(new EmulStepMouse(this));
	    panel1.add(StepBut, null);

	    StopBut.setPreferredSize(new Dimension(60,25));
	    StopBut.setMaximumSize(new Dimension(60,25));
	    StopBut.setFont(font);
	    StopBut.setText("Stop");
	    StopBut.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{ ende_pushed= true; }
	    });
	    panel1.add(StopBut, null);

	    StoverBut.setMinimumSize   (new Dimension(80,25));
	    StoverBut.setPreferredSize (new Dimension(80,25));
	    StoverBut.setMaximumSize(new Dimension(80,25));
	    StoverBut.setFont(font);
	    StoverBut.setText("Step over");
	    StoverBut.addActionListener(new EmulStoverListener(this));
	    panel1.add(StoverBut, null);
		
	    // errswi decides whether an odd address or a ROM write stops the run (through putwait) or
	    // only reports it.
	    BreakCheck.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{ errswi = !errswi;	}
	    });
	    panel1.add(BreakCheck, null); 

	    Butbox.add(new Box.Filler(new Dimension(10,10),new Dimension(130,10),new Dimension(160,10)));
	    Butbox.add(panel1);
	    Butbox.add(new Box.Filler(new Dimension(10,10),new Dimension(130,90),new Dimension(160,90)));

	    ClterBut.setPreferredSize(new Dimension(100,25));
	    ClterBut.setMaximumSize(new Dimension(160,25));
	    ClterBut.setFont(font);
	    ClterBut.setText("Clear Disp");
	    ClterBut.addActionListener(new ActionListener() 
	    {
	        public void actionPerformed(ActionEvent e) 
	        { Termi.setText("");}
	    });
	    Butbox2.add(ClterBut, null);
	    Butbox2.add(new Box.Filler(new Dimension(100,20),new Dimension(100,20),new Dimension(160,20)));

	    InterBut.setPreferredSize(new Dimension(100,25));
	    InterBut.setMaximumSize(new Dimension(160,25));
	    InterBut.setFont(font);
	    InterBut.setText("Interrupt");
	    InterBut.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
		    // Requests interrupt 0; one_step takes it after the current instruction. The button
		    // stays disabled until a return-from-interrupt (top nibble 14) enables it again.
		    wait= true;
		    intvec= 0;
		    InterBut.setEnabled(false);
		}
	    });
	    Butbox2.add(InterBut, null);

	    mytimer.stop();
	    mytimer.setRepeats(true);
	    mytimer.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
		    wait= true;
		    intvec= 0;
		    InterBut.setEnabled(false);
		}
	    });

	    ClockBut.setPreferredSize(new Dimension(100,25));
	    ClockBut.setMaximumSize(new Dimension(160,25));
	    ClockBut.setFont(font);
	    ClockBut.setText("Start Clock");
	    ClockBut.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
		    if(mytimer.isRunning())
		    {
			mytimer.stop();
			ClockBut.setText("Start Clock");
		    }
	    	    else
		    {
			mytimer.start();
		    	ClockBut.setText("Stop Clock");
		    }
		}
	    });
	    Butbox2.add(ClockBut, null);

	    panel2.add(Butbox2);
            Scro3.setPreferredSize(new Dimension(280,150));

	    Termi.setEditable(false);
	    Scro3.getViewport().add(Termi);
	    panel2.add(Scro3, null);

	    ClramBut.setPreferredSize(new Dimension(100,25));
	    ClramBut.setText("Clear RAM");
	    ClramBut.addActionListener(new ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
			// edi_mode is turned off so blanking the cells does not make the listener write hex
			// values back into them.
			edi_mode= false;
			for(int i=32768; i<65536; i++)
				mem[i]= 0;
	    		for(int i=0; i<RAM_rows; i++) 
	    			for(int j=0; j<5; j++) 
		    			RAMtab.setValueAt("",i,j);
			edi_mode= true;
		}
	    });
	    panel3.add(ClramBut, null);
	    mybox2.add(Butbox);
	    mybox2.add(panel2);
	    mybox2.add(panel3);
	    win.getContentPane().add(mybox1,"North");
	    win.getContentPane().add(mybox2,"South");
	}
	
	
	/**
	 * Draws one digit box 30x50 at (x, y). Bit i of seg, tested from the lowest bit by halving seg
	 * each pass, turns on segment i as drawn with koorx, koory and koorb. Values outside 0..15
	 * draw an empty box.
	 */
	private void sise(int x, int y, int BCDzahl, Graphics g)
	{
		int seg;

	 	switch(BCDzahl)
	 	{
	    	case 0: seg=125; break;
	    	case 1: seg= 96; break;
	    	case 2: seg= 55; break;
	    	case 3: seg=103; break;
	    	case 4: seg=106; break;
	    	case 5: seg= 79; break;
	    	case 6: seg= 95; break;
	    	case 7: seg= 97; break;
	    	case 8: seg=127; break;
	    	case 9: seg=111; break;
	    	case 10: seg=123; break;
	    	case 11: seg= 94; break;
	    	case 12: seg= 29; break;
	    	case 13: seg=118; break;
	    	case 14: seg= 31; break;
	    	case 15: seg= 27; break;
	    	default: seg=  0; break;
		}

	    	g.setColor(Color.green);
		g.drawLine(x,y,x+30,y);
		g.drawLine(x+30,y,x+30,y+50);
		g.drawLine(x+30,y+50,x,y+50);
	    	g.drawLine(x,y+50,x,y);

	    	g.setColor(Color.red);
	    	for(int i=0; i<7; i++)
	    	{
	    		if((seg&1)==1)
	    		{
			    if(koorb[i])
			    	g.drawLine(x+koorx[i],y+koory[i],x+koorx[i]+16,y+koory[i]);
	    		    else
			    	g.drawLine(x+koorx[i],y+koory[i],x+koorx[i],y+koory[i]+16);
			}
	    	    seg/=2;
	  	}
	}

    	/**
    	 * Clears the area of panel3 below ClramBut and draws LEDS as a 2x2 grid of hex digits. For
    	 * example, LEDS=0x12AB shows 1 and 2 on the top row and A and B below.
    	 */
    	final void pleds(Graphics g)
    	{
	    int dx= ClramBut.getY()+ClramBut.getHeight();

	    g.setColor(Color.lightGray);
            g.fillRect(0,dx+1,panel3.getWidth(),panel3.getHeight());

	    sise( 2,dx+ 5,(LEDS>>12)&0x000F,g);
	    sise(42,dx+ 5,(LEDS>> 8)&0x000F,g);
	    sise( 2,dx+65,(LEDS>> 4)&0x000F,g);
	    sise(42,dx+65,(LEDS>> 0)&0x000F,g);
	}

	/**
	 * Read-only label column of fixed width wi that takes no focus or selection.
	 */
	private static class namTab extends JTable 
	{
	    private final Emul owner;

	    public namTab(Emul owner,int l1,int l2,int wi) 
	    {
    		super(l1,l2);
    		this.owner= owner;
    		setRowHeight(15);
		DefaultTableColumnModel ColumnModel= (DefaultTableColumnModel)getColumnModel();
		ColumnModel.getColumn(0).setMaxWidth(wi);
		ColumnModel.getColumn(0).setMinWidth(wi);
		ColumnModel.getColumn(0).setPreferredWidth(wi);
		setColumnModel(ColumnModel);
    		setBackground(Color.gray);
    		setRequestFocusEnabled(false);
        	setCellSelectionEnabled(false);
    		setDefaultRenderer(Object.class,new MyNamrend(owner));
	    }

	    public boolean isFocusTraversable()
	    { return false; }

	    public boolean isManagingFocus()
	    { return true; }

	    public boolean isCellEditable(int row, int col)
	    { return false; }
    	}
	

	/**
	 * Turns the previously marked source line black and marks the line of adr green. The
	 * breakpoint line is not recoloured and does not become oldline.
	 */
	private void marker(int adr)
	{
	    if(oldline!= -1) setcolor(oldline,Color.black);
		
	    if(lines[adr]!=breakline)
	    {
		oldline= lines[adr];
		setcolor(oldline,Color.green);
	    }
	}
	
	
	/**
	 * Adds the message to the error list window and sets wait so the run loop pauses 200 ms. With
	 * marker true it ends the run and marks PC-2, the instruction just fetched, because one_step
	 * has already moved PC past it.
	 */
	private void putwait(String s, int ind, boolean marker)
	{
	    String st= FrameGasm.bin2hex(ind);
	    st= hexs(st);
	    wait= true;
	    T3asm.myemuerr.ErrVec.add("??? "+s+" - Adresse= "+st+"  ("+Integer.toString(ind)+")  ???");
	    T3asm.myemuerr.ErrList.setListData(T3asm.myemuerr.ErrVec);
	    if(!T3asm.myemuerr.win.isShowing()) T3asm.myemuerr.win.show();
	    System.out.println(s);
	    if(marker)
	    {
		ende_pushed= true;
		// PC has already been advanced past the instruction.
		marker(PC-2);
	    }
	}


	/**
	 * Three modes. If gobool is set, run until Stop, halt, breakpoint or an error stops it. If the
	 * instruction at PC is a JSR (top nibble 9), step over: run until PC reaches the address after
	 * the call. Otherwise run one step and mark its line. The buttons are disabled for the whole
	 * call.
	 */
	final void runloop()
	{
	    GoBut.setEnabled(false);
	    StepBut.setEnabled(false);
	    StoverBut.setEnabled(false);
	    ende_pushed= false;
		
	    if(gobool)
	    {
                if(oldline!= -1)
                {
                    setcolor(oldline,Color.black);
                    oldline= -1;
                }
                    
		while(!ende_pushed)
		{
		    // wait is set by interrupt requests and errors. The loop sleeps 200 ms and clears it;
		    // the interrupt itself is taken in one_step through intvec.
		    if(wait)
		    {
			try
			{ Thread.sleep(200); }
			catch (InterruptedException e) {}
			wait= false;
		    }
			
		    one_step(false);
		}
	    }
	    else if((fetch(PC)&0xf000)==0x9000) //JSR
	    {
                if(oldline!= -1)
                {
                    setcolor(oldline,Color.black);
                    oldline= -1;
                }
		
		// PC+2 is the instruction after the JSR; one_step stops when PC equals ret_adr. The value
		// -1 can never match.
		ret_adr= PC+2;
		while(!ende_pushed)
		{
		    if(wait)
		    {
			try
			{ Thread.sleep(200); }
			catch (InterruptedException e) {}
			wait= false;
		    }
			
		    one_step(false);
		}
		// The line is marked here because one_step(false) did not mark it during the run.
		if(lines[PC]!=breakline)
	    	{
		    oldline= lines[PC];
		    setcolor(oldline,Color.green);
	    	}
		ret_adr= -1;
	    }
	    else one_step(true);
	    GoBut.setEnabled(true);
	    StepBut.setEnabled(true);
	    StoverBut.setEnabled(true);
	}

        /**
         * Reports the current opcode as invalid at PC without stopping the run.
         */
        private void flag_invalid_op()
	{
	    String s= FrameGasm.bin2hex(opco);
    	    putwait(" Falscher Opcode - $"+s,PC,false);
	}


    	/**
    	 * Output uses a handshake on bits 9 and 8 of the written word. Bit 9 clear clears the
    	 * display. Bit 9 set with bit 8 clear arms the port and stores the low byte. Both set
    	 * appends the low byte only if it matches the stored one, then disarms. For example,
    	 * writing 0x241 and then 0x341 appends 'A' once.
    	 */
    	private void termout(int b)
    	{
	    char[] ss= new char[1];
	    if((b&0x200)==0x000) 
	    {
		Termi.setText("");
		term_ready= false;
		oldchar= (char)255;
	    }
	    else if((b&0x100)==0x000)
	    {
		term_ready= true;
		oldchar= (char)(b&0xff);
	    }
	    else 
	    if(term_ready)
	    {
		ss[0]= (char)(b&0xff);
		// A character that does not match the armed one is dropped, and the port stays armed.
		if(ss[0]==oldchar)
		{
		    if(ss[0]=='\r') ss[0]= '\n';
		    Termi.append(new String(ss));
		    term_ready= false;
		}
	    }
	}


	/**
	 * Valid only when bits 8..11 are 8. Prints register opco&15 to the terminal: in signed decimal
	 * if bits 4..7 are zero, otherwise in hex with a 0x prefix.
	 */
	void debug_proce()
	{
	    if((opco&0xf00)!=0x800)
    	        flag_invalid_op();
	    else
	    {
		String  s;
		int n= opco&15, b= opco&240, z;

		z= regs[n];

		if(b==0) 
		{
		    // Sign-extends the 16-bit value so that 0xFFFE prints as -2.
		    if((z&32768)!=0) z|= 0xFFFF0000;
		    s= String.valueOf(z);
		}
		else
		{
		    s= FrameGasm.bin2hex(z);
		    s= "0x"+s;
		}
		    
		Termi.append(s+"\n");
	    }
	}
    	


    	/**
    	 * Keeps the 12-bit offset and replaces the page number with the top nibble of its MMU
    	 * entry. For example, 0x1234 with MMU[1]=0x5000 gives 0x5234.
    	 */
    	private int mapadr(int adr)
    	{
	    int Pagi= (adr&0xF000)>>12; //page index
	    int Padr= adr&0x0FFF; //page address
	    int Marx= MMU[Pagi]&0xF000; //mapped page address

	    return Marx+Padr;
	}

	
    	/**
    	 * Takes a byte address and returns a word. The odd-address check runs before mapping, and
    	 * an odd address still reads the word below it because of the shift.
    	 */
    	int fetch(int adr)
    	{
	    if(adr%2==1) putwait("FETCH - Ungerade Adresse",adr,errswi);
			
	    if(T3asm.myOptio.MMUCheck.isSelected()) adr= mapadr(adr);
			
	    int daten;
	    // With the MMU on, the 16 MMU entries are readable at 0x7010..0x702E, two bytes each:
	    // (adr-0x7010)/2 gives 0..15.
	    if((adr>=0x7010) && (adr<0x7030) && T3asm.myOptio.MMUCheck.isSelected())//MMU registers
			daten= MMU[(adr-0x7010)/2];
	    else 
	    {
		// RAM byte address 0x8000+n goes to word 0x8000+n/2, and ROM byte address n to word n/2.
		// For example, 0x8004 reads mem[0x8002] and 0x0006 reads mem[3].
		if(adr >= 0x8000)
			daten= mem[((adr-0x8000)>>1)|0x8000];
	    	else
			daten= mem[adr>>1];
	    }

	    return daten;
	}


	/**
	 * Stores the value to MMU entry (ind-0x7010)/2 and shows it in that entry's row of MMUtab.
	 */
	private void mmuout(int ind, int daten)
	{
	    ind= (ind-0x7010)/2;
	    MMU[ind]= daten;
	    String s= FrameGasm.bin2hex(daten);
	    MMUtab.setValueAt(hexs(s),ind,0);
	}

    	/**
    	 * Writes the word to a byte address. The mmu flag is false while loading the program, so
    	 * loading uses physical addresses. After mapping, it sends the word to the terminal port,
    	 * the LED port, an MMU entry, RAM or ROM, and updates the matching table cell.
    	 */
    	private void putmem(int ind, int daten, boolean mmu)
    	{
	    if((ind&1)!=0) putwait("PUTMEM - Ungerade Adresse",ind,errswi);

	    if(mmu && T3asm.myOptio.MMUCheck.isSelected()) ind= mapadr(ind);
		
	    // The I/O ports are checked before the RAM and ROM ranges, so addresses 0x7000 and 0x7002
	    // never reach mem.
	    if(ind==0x7000) termout(daten);
	    else if(ind==0x7002)
	    {
		LEDS= daten;
		panel3.repaint(0,ClramBut.getY()+ClramBut.getHeight()+1,panel3.getWidth(),panel3.getHeight());
	    }	    
	    else if((ind>=0x7010) && (ind<0x7030) && T3asm.myOptio.MMUCheck.isSelected())//MMUout
	    	mmuout(ind,daten);	    	
	    else if(ind>=0x8000)
	    {
	    	int x,y,i;
		i= ((ind-0x8000)>>1)|0x8000;
	    	mem[i]= daten;
	    	String s= FrameGasm.bin2hex(daten);
	    	// 34822 is the last word in the 411 lower RAM rows (32768+411*5-1). For example, byte
	    	// 0x8014 becomes word 32778, shown at row 2, column 0.
	    	if(i<=34822)
	    	{
		   x= (i-0x8000)%5;
		   y= (i-0x8000)/5;
	    	}
	    	else if(i>=49052)
	    	{
		   x= (i-49052)%5;
		   y= (i-49052)/5+RAM_rows-20;
	    	}
	    	else {x= 0; y= RAM_rows;}
		   if(y<RAM_rows) RAMtab.setValueAt(hexs(s),y,x);
	    }
	    else
	    {
		// Outside load_mode, a ROM write is reported and the value is dropped.
		if(!load_mode)
		    putwait("Schreiben ins ROM",ind,errswi);
		else
		{
	    	    int x,y;

		    ind>>= 1;
		    mem[ind]= daten;
		    String s= FrameGasm.bin2hex(daten);

		    // Only the first 40 rows (words 0..199, bytes 0..0x18E) have ROM cells.
		    x= ind%5;
		    y= ind/5;
		    if(y<40) ROMtab.setValueAt(hexs(s),y,x);
		}
	    }
	}


	/**
	 * Shows register no as hex in its row of REGtab.
	 */
	private void preg(int no)
	{
	    String s= FrameGasm.bin2hex(regs[no]);
	    REGtab.setValueAt(hexs(s),no,0);
	}

	
        /**
         * Resets the emulator for a fresh run. It places the window beside the editor and locks
         * the editor. It writes the row address labels and loads the assembled words into memory,
         * recording each word's source line. The registers are shown as XXXX until written, and
         * edits are enabled only at the end.
         */
        void setup_emu()
	{
	    int adr= 0, daten= 0;
	    Rectangle r1= T3asm.myframe.getBounds();
	    Rectangle r2= win.getBounds();
	    r2.x= r1.x+100;
	    r2.y= r1.y+10;
	    win.setBounds(r2);
	    T3asm.myframe.get_pane().setEditable(false);
	    edi_mode= false;

	    PC= 0;
	    breakline= -1;
            oldline= 1;
	    setcolor(oldline,Color.green);
	    ende_pushed= false;
	    ret_adr= -1;
	    load_mode= true;
	    term_ready= false;
	    act_lind= 0;
	    intvec= -1;
			
	    InterBut.setEnabled(true);	
			
	    int daten1= 0;
	    // Each row holds five words, so labels step by 10 bytes: 0x0000, 0x000A, and so on.
	    for(int i=0; i<40; i++)	//Load_ROM_labels
	    {
		String s= FrameGasm.bin2hex(daten1);
		ROMnam.setValueAt(hexs(s),i,0);
		daten1+= 10;
	    }

	    daten1=0x8000;
	    for(int i=0; i<RAM_rows-20; i++)	//Load_RAM_labels1
	    {
		String s= FrameGasm.bin2hex(daten1);
		RAMnam.setValueAt(hexs(s),i,0);
		daten1+= 10;
	    }
	    // 0xFF38 plus 20 rows of 10 bytes reaches exactly 0x10000, so the last rows show the end
	    // of memory.
	    daten1=0xFF38;
	    for(int i=RAM_rows-20; i<RAM_rows; i++)	//Load_RAM_labels2
	    {
		String s= FrameGasm.bin2hex(daten1);
		RAMnam.setValueAt(hexs(s),i,0);
		daten1+= 10;
	    }




	    for(int i=0; i<T3asm.myframe.myglobs.opstop.size(); i++) //load_ROM
	    {
	    	OPS m= (OPS)T3asm.myframe.myglobs.opstop.get(i);
	    	// Entries without op carry a new hex load address. Entries with op carry a data word
	    	// that goes to the current address, which then advances 2 bytes. A parse failure is
	    	// printed and the previous value is kept.
	    	if(!m.op)
	    	{
	    	    try{ adr= Integer.parseInt(m.opco,16);}
	    	    catch (Exception ex) {System.out.println(ex.getMessage());}
	    	}
	    	else
	    	{
	    	    try{ daten= Integer.parseInt(m.opco,16); }
	    	    catch (Exception ex) {System.out.println(ex.getMessage());}
	    	    // load_mode is true here, so the ROM write is accepted.
	    	    putmem(adr,daten,false);
	    	    lines[adr]= m.linum;
	    	    adr+= 2;
		}
	    }

	    for(int i=0; i<=18; i++) REGtab.setValueAt("XXXX",i,0);
	    load_mode= false;
	    edi_mode= true;
	}


	/**
	 * Editable data grid with l2 columns, each fixed at wi pixels; edits reach the Emul state
	 * through the model listeners.
	 */
	private static class tabTab extends JTable 
	{
	    private final Emul owner;

	    public tabTab(Emul owner,int l1,int l2,int wi) 
	    {
    	        super(l1,l2);
    	        this.owner= owner;
    	        setRowHeight(15);
		DefaultTableColumnModel ColumnModel= (DefaultTableColumnModel)getColumnModel();
		for(int i=0; i<l2; i++)
		{
			ColumnModel.getColumn(i).setMaxWidth(wi);
			ColumnModel.getColumn(i).setMinWidth(wi);
			ColumnModel.getColumn(i).setPreferredWidth(wi);
		}
		setColumnModel(ColumnModel);
    	        setRowSelectionAllowed(false);
		setDefaultRenderer(Object.class,new Myrend(owner));
    	    }

    	    public boolean isFocusTraversable()
    	    { return false;}

    	    public boolean isManagingFocus()
    	    { return true; }

    	    public boolean isCellEditable(int row, int col)
    	    { return true; }
	}

    	/**
    	 * Renders data cells in a plain 10-point font and greys them out when the table is
    	 * disabled.
    	 */
    	static class Myrend extends DefaultTableCellRenderer 
    	{
	    private final Emul owner;
    	    public Myrend(Emul owner) 
    	    { this.owner= owner; }

	    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSele,boolean hasFocus,int row,int column)
    	    {
    		Component co= super.getTableCellRendererComponent(table,value,isSele,hasFocus,row,column);
    		co.setEnabled(table==null || table.isEnabled());
    		co.setFont(new Font("Times Roman",Font.PLAIN,10));
    		return co;
    	    }
	}

    	/**
    	 * Same as Myrend but bold, for label columns.
    	 */
    	static class MyNamrend extends DefaultTableCellRenderer 
    	{
	    private final Emul owner;
    	    public MyNamrend(Emul owner) 
    	    { this.owner= owner; }

    	    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSele,boolean hasFocus,int row,int column)
	    {
    		Component co= super.getTableCellRendererComponent(table,value,isSele,hasFocus,row,column);
    		co.setEnabled(table==null || table.isEnabled());
    		co.setFont(new Font("Times Roman",Font.BOLD,10));
    		return co;
    	    }
	}

    	/**
    	 * Colours source line k in the editor and scrolls it toward the middle of the view.
    	 */
    	public void setcolor(int k, Color c)
    	{    
	    T3asm.myframe.get_ml().mark(k,c);
	    Font f= T3asm.myframe.get_pane().getFont();
	    FontMetrics fm= T3asm.myframe.get_pane().getFontMetrics(f);
	    int fh= fm.getHeight();
	    Dimension d= T3asm.myframe.jScrollPane1.getViewport().getExtentSize();
	    Rectangle r= new Rectangle(d);
	    r.x= 0;
	    // Puts line k about half a view below the top of the scrolled rectangle. For example, with
	    // a 16-pixel line height, k=40 and a 300-pixel view, y=640-150=490, clamped at 0 near the
	    // top.
	    r.y= k*fh-d.height/2;
		
	    if(r.y<0) r.y= 0;
			
	    T3asm.myframe.get_pane().scrollRectToVisible(r);
	}


    	/**
    	 * Refreshes the PC and IR rows. With b true it also marks the source line at PC; runs pass
    	 * false so lines are not marked on every step.
    	 */
    	public void display(boolean b)
    	{
    	    String s= FrameGasm.bin2hex(PC);
	    REGtab.setValueAt(hexs(s),16,0);

	    s= FrameGasm.bin2hex(opco);
	    REGtab.setValueAt(hexs(s),17,0);

	    if(b) marker(PC);
	}

	
/*##################################### EMULATOR ##################################### */

	private void alu_proce()
	{
	    // Register-to-register operation: bits 8..11 select it, bits 4..7 are the source register
	    // and bits 0..3 the destination. Only add-with-carry and the three one-bit shifts (ops
	    // 12..14) change carry.
	    int op= (opco>>8)&0x0000000F,
	        dest= opco&0x0000F,
	        src= (opco>>4)&0x0000F,
	        temp1= regs[src],temp2=regs[dest];

	    if (op==0) temp2= temp1;
	    else if (op==1) temp2= (temp2+temp1)&65535;
	    else if (op==2)
	    {
	    	// Add with carry. Bit 16 of the 17-bit sum becomes the new carry. For example,
	    	// 0xFFFF+0x0001 with carry clear gives 0x0000 and carry 1.
	    	temp2+= temp1;
	    	if(carry) temp2 = temp2+1;
	    	carry= (temp2&65536)!=0;
	    	temp2 = temp2&65535;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if (op==3) temp2= (temp2-temp1)&65535;
	    else if (op==4) temp2=temp1&temp2;
	    else if (op==5) temp2|= temp1;
	    else if (op==6) temp2^= temp1;
	    else if (op==7) temp2=(~temp2)&65535;
	    else if (op==8) temp2= (temp2<<(temp1&0x0000000F))&65535;
	    else if (op==9) temp2>>= temp1&0x0000000F;
	    else if (op==10)
	    {  
	    	// Arithmetic shift right by temp1&15: the sign bit is copied back in at each step, so
	    	// 0x8000 shifted by 2 gives 0xE000.
	    	int vz= temp2&0x00008000;
	    	temp1&= 15;
	    	for(int i=1; i<=temp1; i++)
	    	{
	    		temp2>>= 1;
	    		if(vz!=0)temp2|= 0x00008000;
	    	}
	    }	
	    else if (op==12)
	    {  
	    	// Shifts left by one, and the bit that falls out of bit 15 becomes carry.
	    	carry= (temp2&0x00008000)!=0;
	    	temp2= (temp2<<1)&65535;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if (op==13)
	    {  
	    	carry= (temp2&0x00000001)!=0;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    	temp2>>= 1;
	    }
	    else if (op==14)
	    {  
	    	carry= (temp2&0x00000001)!=0;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    	boolean zz= (temp2&0x00008000)!=0;
	    	temp2>>= 1;
	    	if(zz)temp2|= 0x00008000;
	    }
	    else flag_invalid_op();
	    // The destination is written back even after an invalid op, which leaves it unchanged.
	    regs[dest]= temp2;
	    preg(dest);
	}

        /**
         * Bits 0..3 are the destination register and bits 4..7 are either a second register (ops
         * 0..3) or a 4-bit immediate (ops 4..11). Ops 0..3 compare as signed 16-bit values and set
         * only carry; the others change the destination.
         */
        private void cmp_imed()
	{
	    int dest= opco&0x0000F,
	        src= (opco>>4)&0x0000F,
	        op= (opco>>8)&0x0000000F,
	        temp1=regs[dest],temp2=regs[src];

			
	    // Sign-extends both values, so 0xFFFF compares as -1 and is less than 0x0001.
	    if((temp1&32768)!=0) temp1|= 0xFFFF0000;
	    if((temp2&32768)!=0) temp2|= 0xFFFF0000;

	    if(op==0)
	    { 
	    	carry= temp2==temp1;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if(op==1)
	    {
	    	carry= temp2!=temp1;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if(op==2)
	    {
	    	carry= temp1>temp2;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if(op==3)
	    {
	    	carry= temp1<temp2;
	    	if(carry) CarryLabel.setText("Carry= 1");
	    	else CarryLabel.setText("Carry= 0");
	    }
	    else if(op==4) temp1= src;
	    else if(op==5) temp1+= src;
	    else if(op==6) temp1-= src;
	    else if(op==7) temp1&= src;
	    else if(op==8) temp1<<= src;
	    else if(op==9) for(int i=1; i<=src; i++) temp1= (temp1>>1)&0x00007FFF;
	    else if(op==10) temp1|= 1<<src;
	    else if(op==11) temp1&= 0xFFFFFFFF^(1<<src);
	    else flag_invalid_op();
	    // Results are cut back to 16 bits. For example, op 6 on 0x0000 with immediate 1 stores
	    // 0xFFFF.
	    regs[dest]= temp1&65535;
	    preg(dest);
	}

    	private void jmp_proce()
    	{ PC= regs[opco&0x0000F]; }

    	/**
    	 * Loads a word from the base register plus bits 8..11 as a word offset, so z=3 reads
    	 * base+6.
    	 */
    	private void load_proce()
    	{
	    int b= (opco>>4)&0x0000F;
	    int a= (opco&0x0000F);
	    int z= (opco>>8)&0x0000000F;

            regs[a]= fetch(regs[b]+(2*z));
            preg(a);
	}

    	/**
    	 * Stores a register through the MMU at base register + 2*z, using the same addressing as
    	 * load_proce.
    	 */
    	private void sto_proce()
        {
	    int b= (opco>>4)&0x0000F;
	    int a= (opco&0x0000F);
	    int z= (opco>>8)&0x0000000F;

            putmem(regs[b]+(2*z),regs[a],true);
	}

    	/**
    	 * Adds the sign-extended 12-bit offset to PC, which already points past the branch. For
    	 * example, offset 0xFFE gives z=0xFFFE, so PC moves back by 2 and the branch targets
    	 * itself.
    	 */
    	private void br_proce(boolean f)
    	{
	    int z;
	    if(f)
	    {
	    	z= opco&0x00000FFF;
	    	if((z&0x800)!=0) z|= 0xF000;
	    	PC= (PC+z)&65535;
	    }
	}

    	/**
    	 * Computes a PC-relative address like a branch and saves the return address in R15. It
    	 * then jumps to the address stored in memory at that location, not to the location itself.
    	 */
    	private void brsi_proce()
    	{
	    int z= opco&0x00000FFF;
	    if((z&0x800)!=0) z|= 0xF000;
	    z= (PC+z)&65535;
            regs[15]= PC;
            preg(15);
	    PC= fetch(z);
	}

    	private void jump_proce()
        {
	    int i= opco&0x0000F;
	    PC= regs[i];	
	}

    	/**
    	 * R15 receives the return address, which is PC after it has already moved past the call.
    	 */
    	private void jsr_proce()
        {
            regs[15]= PC;
            preg(15);
	    br_proce(true);
	}

    	/**
    	 * Executes one instruction. PC is advanced before dispatch, so branches and return
    	 * addresses are relative to the next instruction. After execution it checks for a
    	 * breakpoint or the step-over return address, then takes any pending interrupt. b decides
    	 * whether the source line is marked.
    	 */
    	final void one_step(boolean b)
        {
	    opco= fetch(PC);
	    PC_old= PC;
	    PC+= 2;
	    int c=(opco&0x0000F000)>>12;
	    
	    if(c==2) alu_proce();
	    else if(c==3) cmp_imed();
	    else if(c==4) load_proce();
	    else if(c==5) sto_proce();
	    else if(c==6)
	    {
		// Swaps R2 and EPC so a program can read or set the interrupt return address; row 18 of
		// the register table shows EPC.
		temp= regs[2];
		regs[2]= EPC;
		EPC= temp;
		regs[18]= EPC;
		preg(2);
		preg(18);
	    }
	    else if(c==7) brsi_proce();		
	    else if(c==8) br_proce(true);		
	    else if(c==12) jmp_proce();
	    else if(c==9) jsr_proce();		
	    else if(c==10) br_proce(carry);		
	    else if(c==11) br_proce(!carry);		
	    else if(c==13)
	    {
            	// With traps enabled, the low nibble selects a trap vector that is taken below;
            	// otherwise the opcode is reported as invalid.
            	if(T3asm.myOptio.TrapCheck.isSelected()) intvec= opco&0x0F;
            	else flag_invalid_op();
	    }
	    else if(c==14)
	    {
	    	// Return from interrupt: resumes at the saved EPC and allows another interrupt
	    	// request.
	    	PC= EPC;
		InterBut.setEnabled(true);
	    }
	    else if(c==15) {PC-= 2; ende_pushed= true;}
	    else if(c==0) debug_proce();
	    else flag_invalid_op();
		
            // lines is indexed by the byte address now in PC, so a breakpoint stops the run before
            // that line executes.
            if((lines[PC]==breakline)||(PC==ret_adr)) ende_pushed= true;

	    // EPC saves the address of the next instruction. With traps enabled, PC is loaded from the
	    // vector table at ISR+2*intvec (0x100 for vector 0); otherwise it jumps straight to ISR.
	    if(intvec!=-1)
	    {
		EPC= PC;
		regs[18]= EPC;
		preg(18);
	    	if(T3asm.myOptio.TrapCheck.isSelected()) PC= fetch(ISR+intvec*2);
		else PC= ISR;
	    	intvec= -1;
	    }
		
	    display(b);
	}

	/**
	 * Adds the number-format prefix chosen in the options dialog, "$" or "0x", to the given hex
	 * text.
	 */
	private String hexs(String s)
	{
	    if(T3asm.myOptio.DolCheck.isSelected()) return "$"+s;
	    else return "0x"+s;
	}

}
/*################################## End_EMUL_CLASS #################################*/
