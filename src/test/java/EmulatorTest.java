/*
 * Runs programs in the emulator window opened from the shared frame and checks registers, PC,
 * terminal text, LEDs, editor line colors and the emulator's error list. start loads a source into
 * the editor and launches emulation. press sends the mouse presses that single-step or set a
 * breakpoint, and go runs the program on the emulator's thread t and waits for it to end. The
 * editor stays read-only while the emulator window is open and becomes editable once that window
 * closes.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class EmulatorTest extends T3Test {
    /**
     * Laid out so that JSR UP falls at $1A, because the 13 lines above it each assemble to one
     * two-byte word, .PRDEZ included; ISR starts at $40.
     */
    static final String PROG =
          "START: MOVI R0,7\n"
        + "       LSLI R0,12        ; $7000\n"
        + "       MOVI R2,4\n"
        + "       LSLI R2,4\n"
        + "       ADDI R2,8         ; 'H'\n"
        + "       BSETI R2,9\n"
        + "       STW R2,(R0)\n"
        + "       BSETI R2,8\n"
        + "       STW R2,(R0)\n"
        + "       MOVI R3,5\n"
        + "       MOVI R4,0\n"
        + "       SUBU R4,R3\n"
        + "       .PRDEZ R4\n"
        + "       JSR UP\n"
        + "       STW R5,(R0)+2     ; LEDs\n"
        + "       HALT\n"
        + "UP:    MOVI R5,12\n"
        + "       LSLI R5,8\n"
        + "       ADDI R5,3\n"
        + "       JMP R15\n"
        + "       .ORG $40\n"
        + "ISR:   MOVI R6,9\n"
        + "       RFI\n";

    /**
     * Each call reuses the one emulator window, and the two checks confirm that it opened and that
     * the source is locked while it runs.
     */
    static Emul start(String src) {
        T3asm.myframe.jEditorPane1.setText(src);
        T3asm.myframe.emu_start();
        T3asm.myEmul.ClterBut.doClick();
        assertTrue(T3asm.myEmul.win.isShowing());
        assertFalse(T3asm.myframe.jEditorPane1.isEditable());
        return T3asm.myEmul;
    }

    /**
     * Sends a bare left-button press, with no release or click after it, at (x, y) in c's
     * coordinates. The tests step and place breakpoints this way rather than with doClick.
     */
    static void press(Component c, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * The run happens on em.t, so the join waits up to ten seconds for HALT or a breakpoint, and
     * the test fails if the thread is still running.
     */
    static void go(Emul em) throws Exception {
        em.GoBut.doClick();
        em.t.join(10000);
        assertFalse(em.t.isAlive());
    }

    @Test
    public void goRunsTheReadmeExampleToHalt() throws Exception {
        String readme = Files.readString(Path.of("README.md"));
        // Takes the first fenced block of README.md, skipping the four characters of the opening
        // fence and its newline; a fence followed by a language tag would not match.
        int from = readme.indexOf("```\n") + 4;
        Emul em = start(readme.substring(from, readme.indexOf("```", from)));
        go(em);
        assertEquals("Hallo T3!", em.Termi.getText());
        assertEquals(0x2026, em.LEDS);
        // 0xF000 is the HALT word, so PC stops on the halt instruction rather than past it.
        assertEquals(0xF000, em.fetch(em.PC));
        em.win.dispatchEvent(new WindowEvent(em.win, WindowEvent.WINDOW_CLOSING));
        assertTrue(T3asm.myframe.jEditorPane1.isEditable());
    }

    @Test
    public void stepMarksTheNextLine() throws Exception {
        Emul em = start(PROG);
        press(em.StepBut, 5, 5);
        // After one step PC is 2, and the green line is the next one to run, not the one just
        // executed.
        assertEquals(2, em.PC);
        assertEquals(Color.green, color(2));
        press(em.StepBut, 5, 5);
        assertEquals(0x7000, em.regs[0]);
        assertEquals(Color.black, color(2));
        assertEquals(Color.green, color(3));
    }

    @Test
    public void stepOverRunsTheSubroutine() throws Exception {
        Emul em = start(PROG);
        // Row 16 of REGtab is PC, and $ hex is accepted. Unparsable text such as xyz is ignored,
        // so PC keeps $1A.
        em.REGtab.setValueAt("$1A", 16, 0);   // PC onto JSR UP
        assertEquals(0x1A, em.PC);
        em.REGtab.setValueAt("xyz", 16, 0);
        assertEquals(0x1A, em.PC);
        em.StoverBut.doClick();
        em.t.join(10000);
        assertEquals(0x1C, em.PC);
        assertEquals(0x0C03, em.regs[5]);
        assertEquals(Color.green, color(15));
    }

    @Test
    public void goStopsAtTheBreakpointLine() throws Exception {
        Emul em = start(PROG);
        Rectangle2D r = T3asm.myframe.jEditorPane1.modelToView2D(lineStart(14) + 3);
        press(T3asm.myframe.jEditorPane1, (int) r.getX(), (int) r.getY() + 2);
        assertEquals(14, em.breakline);
        assertEquals(Color.red, color(14));
        go(em);
        // Go stops before the JSR at $1A runs, so only H and -5 have reached the terminal, and the
        // red mark stays.
        assertEquals(0x1A, em.PC);
        assertEquals("H-5\n", em.Termi.getText());
        assertEquals(Color.red, color(14));
    }

    @Test
    public void interruptGoesToTheIsrAndRfiReturns() throws Exception {
        // The ISR address reaches the emulator only when the options window's EndeBut applies it.
        T3asm.myOptio.ISRField.setText("$40");
        T3asm.myOptio.EndeBut.doClick();
        Emul em = start(PROG);
        em.InterBut.doClick();
        press(em.StepBut, 5, 5);
        // The interrupt is taken during the step, and EPC keeps the return address 2, which also
        // ends the text of row 18.
        assertEquals(0x40, em.PC);
        assertEquals(2, em.EPC);
        assertTrue(em.REGtab.getValueAt(18, 0).toString().endsWith("0002"));
        // Editing row 18 changes EPC, so the two steps through MOVI R6,9 and RFI return to 4
        // instead of 2, and InterBut is enabled again.
        em.REGtab.setValueAt("$4", 18, 0);
        press(em.StepBut, 5, 5);
        press(em.StepBut, 5, 5);
        assertEquals(9, em.regs[6]);
        assertEquals(4, em.PC);
        assertTrue(em.InterBut.isEnabled());
    }

    @Test
    public void bsriBackwardsFetchesItsTarget() throws Exception {
        // BR MAIN sits at 0, TAB at 2, MAIN at 4, HALT at 6 and SUB at 8, so BSRI reads its target
        // from a table placed before it.
        Emul em = start("BR MAIN\nTAB: .DEFW SUB\nMAIN: BSRI TAB\nHALT\nSUB: MOVI R7,5\nJMP R15\n");
        press(em.StepBut, 5, 5);
        press(em.StepBut, 5, 5);
        // After BR and BSRI, PC is SUB's address 8 and R15 holds 6, the address following BSRI.
        assertEquals(8, em.PC);
        assertEquals(6, em.regs[15]);
    }

    @Test
    public void aluResultsStayWithin16Bits() throws Exception {
        Emul em = start("MOVI R1,0\nNOT R1\nMOVI R2,1\nLSR R1,R2\nMOVI R3,8\nLSLI R3,12\nLSLC R3\nHALT\n");
        go(em);
        // NOT 0 gives $FFFF, and a logical shift right by one must give $7FFF, with no bits from
        // above 16 shifted in.
        assertEquals(0x7FFF, em.regs[1]);
        // 8 << 12 is $8000, and shifting it left once leaves 0 in 16 bits while the dropped bit
        // moves into carry.
        assertEquals(0, em.regs[3]);
        assertTrue(em.carry);
    }

    @Test
    public void storeIntoRomIsListed() throws Exception {
        // ErrVec is shared by all tests, so it is emptied first to make the count exact.
        T3asm.myemuerr.ErrVec.clear();
        Emul em = start("MOVI R0,0\nSTW R0,(R0)+6\nHALT\n");
        go(em);
        assertEquals(1, T3asm.myemuerr.ErrVec.size());
        // Address 6 lies in ROM, so the store is listed once with that address.
        assertTrue(((String) T3asm.myemuerr.ErrVec.get(0)).contains("Schreiben ins ROM - Adresse= 0x0006"));
    }
}
