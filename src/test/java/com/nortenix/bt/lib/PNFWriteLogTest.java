/*
 * Runs the static PNFWriteLog through one full cycle of init, two writes, reset and delete,
 * checking the file's directory, its line format and writeCount at each stage.
 */
package com.nortenix.bt.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PNFWriteLogTest {

    @Test
    public void logsLinesThenResetsAndDeletesTheFile() throws IOException {
        PNFWriteLog.initLog();
        PNFWriteLog.Log("connect", "pen found");
        PNFWriteLog.Log("read", "failed", new IOException("timeout"));

        assertTrue(PNFWriteLog.LogFile.getParent().endsWith("PNF_Contents/Log"));
        List<String> lines = Files.readAllLines(PNFWriteLog.LogFile.toPath());
        assertEquals(2, lines.size());
        // Each line ends with the tag and message joined by " : "; an exception adds a third part,
        // its toString.
        assertTrue(lines.get(0).endsWith(" connect : pen found"));
        assertTrue(lines.get(1).endsWith(" read : failed : java.io.IOException: timeout"));
        assertEquals(2, PNFWriteLog.writeCount);

        // length() is also 0 for a missing file, so this checks only that the file is empty, not
        // that it still exists.
        PNFWriteLog.resetLogFile();
        assertEquals(0, PNFWriteLog.LogFile.length());
        assertEquals(0, PNFWriteLog.writeCount);

        PNFWriteLog.deleteLogFile();
        assertFalse(PNFWriteLog.LogFile.exists());
    }
}
