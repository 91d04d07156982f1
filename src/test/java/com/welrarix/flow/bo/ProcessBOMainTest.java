package com.welrarix.flow.bo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProcessBOMainTest {

    /** Job 3: the walk from node 0 to node 8 gives the nodes on the paths to 8, deepest first. */
    @Test
    public void mainPrintsPassTaskWalk() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            ProcessBO.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("7 5 6 2 0", buf.toString().trim());
    }
}
