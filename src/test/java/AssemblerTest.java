/*
 * Drives the assembler through the shared frame's editor and checks what it produces: the emitted
 * words, label values, the error list, the error-browsing window, and the listing, ROM and RAM
 * files. Each test sets the source text and calls assemble or assemble_show, then reads
 * myglobs.opstop and myglobs.errtop through the helpers of T3Test. Options such as ByteOffset,
 * ListCheck and ROMRAMCheck live on the shared options window. Tests that change them put them
 * back in finally blocks, because later tests read the same state.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AssemblerTest extends T3Test {

    @Test
    public void assemblesEveryOperandFormAndDirective() throws Exception {
        // Mixed case and uneven spacing are accepted, and K is used by .DEFW after its .EQU. The
        // NIX line after .END is never read, which is why an unknown mnemonic there still lets
        // assemble return true.
        assertTrue(assemble(
              "; alle Formen\n"
            + "        .ORG $10\n"
            + "START:  NOT R1\n"
            + "        mov r2,r3        ; klein geschrieben\n"
            + "        MOVI R4,15\n"
            + "        LDW R5,(R6)\n"
            + "        STW R5,(R6)+4\n"
            + "        BR START\n"
            + "        JSR WEITER\n"
            + "        TRAP 3\n"
            + "        HALT\n"
            + "        .PRHEX R7\n"
            + "K:      .EQU 5\n"
            + "        .DEFW K,START,-1\n"
            + "        .DEFS 2\n"
            + "        .ASCII \"Ab\"\n"
            + "        .ASSHO \"c\"\n"
            + "        .STACK R13\n"
            + "        .PUSH R1\n"
            + "WEITER: .POP R2\n"
            + "        .LOCAL\n"
            + "L:      BR L\n"
            + "        .ENDLOCAL\n"
            + "        .END\n"
            + "        NIX R1\n"));
        // Entries printed with @ come from .ORG; the rest are one word per instruction or datum.
        // For example, .DEFW K,START,-1 gives 0005 0010 FFFF and .DEFS 2 gives two zero words,
        // while .EQU and .STACK add none and .PUSH and .POP add two each.
        assertEquals("@0010 2701 2032 34F4 4065 5265 8FF4 901C D003 F000 0817"
            + " 0005 0010 FFFF 0000 0000 0041 0062 0063 0000 362D 50D1 40D2 352D 8FFE", words());
        // WEITER sits at $3A = $10 + 2*21: the 21 words before it, each two bytes wide, are
        // counted from the .ORG address.
        assertEquals(0x3A, T3asm.myframe.check_token("WEITER").wert);
        OPS last = (OPS) T3asm.myframe.myglobs.opstop.get(T3asm.myframe.myglobs.opstop.size() - 1);
        assertEquals(22, last.linum);
    }

    @Test
    public void reportsEachErrorAtItsLine() throws Exception {
        assertFalse(assemble(
              "A:  MOVI R1,1\n"
            + "A:  MOVI R1,2\n"
            + "    FOO R1\n"
            + "    HALT R1\n"
            + "    MOVI R1,16\n"
            + "    LDW R1,(R2)+3\n"
            + "    LDW R1,R2\n"
            + "    MOV R1 R2\n"
            + "    LDW R1,(R2\n"
            + "    MOV R1,X2\n"
            + "    .ASCII \"abc\n"
            + "    .ORG $10000\n"
            + "    BR NIRGENDS\n"
            + "B:  .EQU C\n"
            + "C:  .EQU 1\n"
            + "    .ORG $1000\n"
            + "    BR A\n"
            + "    .DEFW\n"));
        assertEquals("2:0 3:4 4:1 5:2 6:3 7:5 8:6 9:7 10:10 11:9 12:11 13:2 14:2 17:3 18:1", errors());
    }

    @Test
    public void showErrMarksTheErrorsOneAfterAnother() throws Exception {
        T3asm.myframe.jEditorPane1.setText("    HALT\n    FOO\n    HALT\n    MOVI R1,99\n");
        assertFalse(T3asm.myframe.assemble_show());
        ShowErr se = T3asm.myshowe;
        assertTrue(se.win.isShowing());
        assertEquals(Color.red, color(2));
        assertTrue(se.ErrLabel.getText().contains("Assemblerbefehl erwartet"));
        assertFalse(se.MinuBut.isEnabled());
        // PlusBut moves the red mark to the next error and turns the previous line black again. It
        // is disabled at the last error, as MinuBut is at the first.
        se.PlusBut.doClick();
        assertEquals(Color.black, color(2));
        assertEquals(Color.red, color(4));
        assertTrue(se.ErrLabel.getText().contains("Ung\u00fcltige Zahl"));
        assertFalse(se.PlusBut.isEnabled());
        se.MinuBut.doClick();
        assertEquals(Color.red, color(2));
        // EndeBut clears the remaining mark and hides the window.
        se.EndeBut.doClick();
        assertEquals(Color.black, color(2));
        assertFalse(se.win.isShowing());
    }

    @Test
    public void localLabelsBelongToTheirBlock() throws Exception {
        assertFalse(assemble(
              "X:  .EQU 1\n"
            + "Y:  .EQU 9\n"
            + "    .LOCAL\n"
            + "X:  .EQU 2\n"
            + "    .DEFW X,Y,Z\n"
            + "Z:  .EQU 7\n"
            + "    .ENDLOCAL\n"
            + "    .LOCAL\n"
            + "X:  .EQU 3\n"
            + "X:  .EQU 4\n"
            + "    .DEFW X\n"
            + "    .ENDLOCAL\n"
            + "    .DEFW X\n"
            + "    .DEFW Z\n"));
        assertEquals("0002 0009 0007 0003 0001", words());
        assertEquals("10:0 14:2", errors());
    }

    @Test
    public void byteoffsetSetsTheUnitOfLdwOffsets() throws Exception {
        {
            // With byte offsets on, +6 lands as 3 in the encoded word, so an odd offset (+7) and
            // one beyond the field (+32) are both rejected with code 3.
            assertTrue(assemble("LDW R1,(R2)+6\n"));
            assertEquals("4321", words());
            assertFalse(assemble("LDW R1,(R2)+7\nLDW R1,(R2)+32\n"));
            assertEquals("1:3 2:3", errors());
        }
        // With word offsets, +6 lands as 6 and +15 as F, so 15 is the largest accepted value and
        // +16 fails.
        T3asm.myOptio.ByteOffset.setSelected(false);
        try {
            assertTrue(assemble("LDW R1,(R2)+6\nSTW R1,(R2)+15\n"));
            assertEquals("4621 5F21", words());
            assertFalse(assemble("LDW R1,(R2)+16\n"));
            assertEquals("1:3", errors());
        } finally {
            // Restored so the following tests see byte offsets again.
            T3asm.myOptio.ByteOffset.setSelected(true);
        }
    }

    @Test
    public void writesListingAndRomRamFiles() throws Exception {
        File dir = Files.createTempDirectory("t3").toFile();
        File src = new File(dir, "prog.t3");
        T3asm.myframe.jEditorPane1.setText("    MOVI R1,1\n    .ORG $8002\n    .DEFW 7\n");
        // Saving gives the frame the base name prog, from which the .lst, .rom and .ram files
        // beside it are named.
        T3asm.myframe.save_file(src);
        T3asm.myOptio.ListCheck.setSelected(true);
        T3asm.myOptio.ROMRAMCheck.setSelected(true);
        try {
            assertTrue(T3asm.myframe.assemble());
            // Each listing line is the address, the emitted word if there is one, a tab and the
            // source text; the .ORG line carries no word.
            assertEquals("0000 3411\t    MOVI R1,1\n8002\t    .ORG $8002\n8002 0007\t    .DEFW 7\n",
                Files.readString(new File(dir, "prog.lst").toPath()));
            assertEquals("3411\n", Files.readString(new File(dir, "prog.rom").toPath()));
            // Data at $8002 goes to the RAM file, which starts at $8000 and so pads that word with
            // 0000. The ROM file holds only the MOVI word.
            assertEquals("0000\n0007\n", Files.readString(new File(dir, "prog.ram").toPath()));
            // The RAM file is removed first, so the next check shows that a program without RAM
            // data writes none. In that program, .ORG 4 pads ROM addresses 0 and 2 with zeros.
            new File(dir, "prog.ram").delete();
            assertTrue(assemble("    .ORG 4\n    HALT\n"));
            assertEquals("0000\n0000\nF000\n", Files.readString(new File(dir, "prog.rom").toPath()));
            assertFalse(new File(dir, "prog.ram").exists());
        } finally {
            T3asm.myOptio.ListCheck.setSelected(false);
            T3asm.myOptio.ROMRAMCheck.setSelected(false);
        }
    }
}
