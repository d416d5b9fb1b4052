/*
 * Builds mails with MailComposer, sends them, and compares the newest file in the outbox with the
 * exact expected text. Cases cover several recipients, an HTML body, a base64 attachment read from
 * the device folder, and sends that must fail.
 */
package com.dallelor.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

/** Job 5: composed mail lands in the stand-in's outbox. */
class MailComposerTest {
    /**
     * The newest mail is taken to be the greatest file name in natural order; get() throws if the
     * outbox is empty.
     */
    static String lastMail() throws Exception {
        try (var files = Files.list(Path.of(System.getProperty("device.root"), "outbox"))) {
            return Files.readString(files.max(Comparator.naturalOrder()).get());
        }
    }

    @Test
    void composesAndSends() throws Exception {
        // Places the attachment in the device folder, where setAttachment resolves "report.csv".
        Files.writeString(Files.createDirectories(Path.of(System.getProperty("device.root"))).resolve("report.csv"), "level,3");
        MailComposer mail = new MailComposer();
        mail.setToAddress(new String[] {"a@example.com", "b@example.com"});
        mail.setCcAddress(new String[] {"c@example.com"});
        mail.setBccAddress(new String[] {"d@example.com"});
        mail.setSubject("Report");
        mail.setMessageHTML("<b>Level</b>");
        mail.setAttachment("report.csv", "ignored", false);
        assertTrue(mail.send());
        assertEquals("To: a@example.com, b@example.com\nCc: c@example.com\nBcc: d@example.com\nSubject: Report\n"
                + "Content-Type: text/html\n\n<b>Level</b>\n\nAttachment: report.csv\n"
                + "Content-Transfer-Encoding: base64\nbGV2ZWwsMw==", lastMail());

        // send returns false here although the addresses were set before the first send.
        mail.setMessage("no recipient");
        assertFalse(mail.send());
        mail.setToAddress("e@example.com");
        // A message file that does not exist makes send fail.
        mail.setMessageFile("missing.txt");
        assertFalse(mail.send());
        mail.setToAddress("f@example.com");
        assertTrue(mail.send());
        // Only To and an empty subject and body remain, so none of the earlier Cc, Bcc, subject,
        // HTML or attachment reach this mail.
        assertEquals("To: f@example.com\nSubject: \n\n", lastMail());
    }
}
