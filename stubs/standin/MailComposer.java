/*
 * Controller stand-in for com.dallelor.system.MailComposer: a message is built under a handle and
 * sending puts it in the mail outbox of the device folder, as JANOS.sendMail does, with the bytes
 * of an attachment in Base64.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailComposer {
    /** A message being built. */
    static class Mail {
        List<String> to = new ArrayList<>(), cc = new ArrayList<>(), bcc = new ArrayList<>();
        String subject = "", messageFile, attachment;
        StringBuilder body = new StringBuilder();
        boolean html;
    }

    private static final Map<Integer, Mail> mailers = new HashMap<>();
    private static int lastHandle;

    public static synchronized int mailer_create() {
        mailers.put(++lastHandle, new Mail());
        return lastHandle;
    }

    private static synchronized Mail mail(int handle) {
        return mailers.get(handle);
    }

    public static void mailer_addto(int handle, byte[] address) {
        mail(handle).to.add(new String(address));
    }

    public static void mailer_addcc(int handle, byte[] address) {
        mail(handle).cc.add(new String(address));
    }

    public static void mailer_addbcc(int handle, byte[] address) {
        mail(handle).bcc.add(new String(address));
    }

    public static void mailer_setsubject(int handle, byte[] subject) {
        mail(handle).subject = new String(subject);
    }

    public static void mailer_append(int handle, byte[] chunk, boolean html) {
        mail(handle).body.append(new String(chunk));
        mail(handle).html |= html;
    }

    public static void mailer_setmsgfile(int handle, byte[] fname) {
        mail(handle).messageFile = new String(fname);
    }

    public static void mailer_setattach(int handle, byte[] filename) {
        mail(handle).attachment = new String(filename);
    }

    /** False when the message has no recipient or a file it names is missing. */
    public static boolean mailer_send(int handle) {
        Mail m = mail(handle);
        if (m.to.isEmpty() && m.cc.isEmpty() && m.bcc.isEmpty())
            return false;
        try {
            StringBuilder text = new StringBuilder("To: " + String.join(", ", m.to) + "\n");
            if (!m.cc.isEmpty())
                text.append("Cc: ").append(String.join(", ", m.cc)).append('\n');
            if (!m.bcc.isEmpty())
                text.append("Bcc: ").append(String.join(", ", m.bcc)).append('\n');
            text.append("Subject: ").append(m.subject).append('\n');
            if (m.html)
                text.append("Content-Type: text/html\n");
            text.append('\n').append(m.messageFile == null ? m.body : Files.readString(Agent.device(m.messageFile)));
            if (m.attachment != null)
                text.append("\n\nAttachment: ").append(m.attachment).append("\nContent-Transfer-Encoding: base64\n")
                        .append(Base64.getMimeEncoder(76, new byte[] {'\n'})
                                .encodeToString(Files.readAllBytes(Agent.device(m.attachment))));
            JANOS.outbox(text.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void mailer_close(int handle) {
        mailers.remove(handle);
    }
}
