/*
 * Checks the standalone sample programs russ and dio through their console output, along with the
 * frame's printing, file handling, number parsing and options window. output swaps System.out and
 * System.in for in-memory streams around one run and returns what was printed. Printing is checked
 * by rendering each page into an image and looking for dark pixels.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class ProgramsTest extends T3Test {

    static String output(Runnable r, String in) {
        PrintStream out = System.out;
        InputStream oldIn = System.in;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        System.setIn(new ByteArrayInputStream(in.getBytes()));
        // The original streams are put back even when the program throws, so later tests print to
        // the real console again.
        try { r.run(); } finally { System.setOut(out); System.setIn(oldIn); }
        return buf.toString();
    }

    @Test
    public void russMultipliesByHalvingAndDoubling() {
        assertEquals("erg= 525", output(() -> russ.main(new String[0]), "").trim());
    }

    @Test
    public void dioBisectsTheDiodeVoltage() {
        // The input 5 matches the 5 in the equation below. The run prints 12 lines, and the last
        // one holds the final pair of bounds.
        String[] lines = output(() -> dio.main(new String[0]), "5\n").split("\n");
        assertEquals(12, lines.length);
        String[] last = lines[11].trim().split("\\s+");
        double x0 = Double.parseDouble(last[0]), x1 = Double.parseDouble(last[1]);
        // the root of 5 - 1000*1e-14*(exp(u/0.025)-1) - u lies between the bounds
        assertTrue(5 - 1e-11 * (Math.exp(x0 / 0.025) - 1) - x0 > 0);
        assertTrue(5 - 1e-11 * (Math.exp(x1 / 0.025) - 1) - x1 <= 0);
        // The lower bound has closed in on about 0.670, within 0.002.
        assertEquals(0.670, x0, 0.002);
    }

    @Test
    public void printsATextOfTwoPages() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Sixty tab-indented lines are more than one default page holds, which gives exactly two
        // pages.
        for (int i = 1; i <= 60; i++) sb.append("\tZEILE ").append(i).append('\n');
        T3asm.myframe.jEditorPane1.setText(sb.toString());
        PageableText pt = new PageableText(T3asm.myframe.jEditorPane1, new PageFormat());
        assertEquals(2, pt.getNumberOfPages());
        for (int page = 0; page < 2; page++) {
            BufferedImage im = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
            Graphics g = im.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 600, 800);
            // Each page must print and leave a non-white pixel somewhere on the image, and also
            // between y=760 and 775.
            assertEquals(Printable.PAGE_EXISTS, pt.getPrintable(page).print(g, pt.getPageFormat(page), page));
            assertNotEquals(Color.white.getRGB(), darkest(im, 0, 800));
            assertNotEquals(Color.white.getRGB(), darkest(im, 760, 775));
        }
        // Page index 2 is past the end and returns NO_SUCH_PAGE, even with a null format.
        assertEquals(Printable.NO_SUCH_PAGE, pt.print(new BufferedImage(1, 1, 1).getGraphics(), null, 2));
    }

    /**
     * Returns the pixel with the lowest blue byte in rows y0 to y1 - 1, or white when none is
     * darker. Comparing only that low byte is enough to tell dark text from white paper.
     */
    static int darkest(BufferedImage im, int y0, int y1) {
        int d = Color.white.getRGB();
        for (int y = y0; y < y1; y++)
            for (int x = 0; x < im.getWidth(); x++)
                if ((im.getRGB(x, y) & 0xFF) < (d & 0xFF)) d = im.getRGB(x, y);
        return d;
    }

    @Test
    public void opensAndSavesASourceFile() throws Exception {
        File dir = Files.createTempDirectory("t3").toFile();
        File src = new File(dir, "prog.t3");
        Files.writeString(src.toPath(), "START: HALT\n");
        T3asm.myframe.open_file(src);
        assertEquals("START: HALT\n", T3asm.myframe.jEditorPane1.getText());
        // Opening a file puts its name in the title, and saving under a new name updates it.
        assertEquals("T3asm - prog.t3", T3asm.myframe.getTitle());
        T3asm.myframe.jEditorPane1.setText("MOVI R1,2\nHALT\n");
        File copy = new File(dir, "copy.t3");
        T3asm.myframe.save_file(copy);
        assertEquals("MOVI R1,2\nHALT\n", Files.readString(copy.toPath()));
        assertEquals("T3asm - copy.t3", T3asm.myframe.getTitle());
    }

    @Test
    public void checkTokenReadsNumbersAndLabels() throws Exception {
        FrameGasm f = T3asm.myframe;
        // Plain digits are read as decimal with an optional minus, and both $ and 0x introduce
        // hex.
        assertEquals(-12, f.check_token("-12").wert);
        assertEquals(0x1f, f.check_token("$1f").wert);
        assertEquals(0x12, f.check_token("0x0012").wert);
        assertTrue(assemble("Ziel: .EQU $70\n"));
        // Labels are found whatever their case, and they come back flagged as relo.
        Mywert w = f.check_token("ziel");
        assertEquals(0x70, w.wert);
        assertTrue(w.relo);
        // A malformed number and an unknown name give the same error code.
        assertEquals(globs.err_invalid_num, f.check_token("12x").ier);
        assertEquals(globs.err_invalid_num, f.check_token("nirgends").ier);
        // bin2hex writes the four hex digits of the 16-bit two's complement, so -2 becomes FFFE.
        assertEquals("FFFE", FrameGasm.bin2hex(-2));
    }

    @Test
    public void optionenTakesTheIsrAddress() {
        T3asm.myOptio.win.show();
        T3asm.myOptio.ISRField.setText("$200");
        // EndeBut parses the field into the emulator's ISR and hides the options window.
        T3asm.myOptio.EndeBut.doClick();
        assertEquals(0x200, T3asm.myEmul.ISR);
        assertFalse(T3asm.myOptio.win.isShowing());
    }
}
