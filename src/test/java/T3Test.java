/*
 * Shared base for the GUI tests, with helpers that assemble text in the frame's editor, render
 * emitted words and errors as compact strings, and read line colors from the styled editor
 * document.
 */
import java.awt.Color;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;

// the windows made as T3asm.main makes them, and what the tests read of them
public class T3Test {
    @BeforeClass
    public static void start() {
        // T3asm.main runs only once per JVM, so every test class shares the same frame, emulator
        // and options window.
        if (T3asm.myframe == null) T3asm.main(new String[0]);
    }

    static boolean assemble(String src) throws Exception {
        T3asm.myframe.jEditorPane1.setText(src);
        return T3asm.myframe.assemble();
    }

    static String words() {
        StringBuilder sb = new StringBuilder();
        for (Object o : T3asm.myframe.myglobs.opstop) {
            OPS m = (OPS) o;
            // Entries with op false get a leading @, which is how .ORG entries appear in the
            // expected strings.
            sb.append(m.op ? " " : " @").append(m.opco);
        }
        return sb.toString().trim();
    }

    static String errors() {
        StringBuilder sb = new StringBuilder();
        for (Object o : T3asm.myframe.myglobs.errtop) {
            myerror e = (myerror) o;
            // Each error prints as source line, colon and error code.
            sb.append(e.lnum).append(':').append(e.what).append(' ');
        }
        return sb.toString().trim();
    }

    static int lineStart(int line) {
        Element root = T3asm.myframe.jEditorPane1.getDocument().getDefaultRootElement();
        // Line numbers are 1-based, while document elements are 0-based.
        return root.getElement(line - 1).getStartOffset();
    }

    static Color color(int line) {
        StyledDocument doc = T3asm.myframe.jEditorPane1.getStyledDocument();
        // Reads the foreground of the line's first character, which is where the markers are
        // colored.
        return StyleConstants.getForeground(doc.getCharacterElement(lineStart(line)).getAttributes());
    }
}
