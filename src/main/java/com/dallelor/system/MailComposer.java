package com.dallelor.system;

/**
 * This class provides an interface for sending email messages.
 */
public class MailComposer {
    /**
     * A handle of 0 means no native mailer exists. Every setter then returns silently and send
     * returns false.
     */
    private int handle = 0;

    public MailComposer() {
        handle = mailer_create();
    }

    private static native int mailer_create();

    /**
     * Sends the mail message.
     */
    public boolean send() {
        if (handle == 0)
            return false;
        // The mailer is closed and replaced whether or not sending succeeded. Recipients, subject,
        // message and attachment must all be set again before the next send.
        boolean result = mailer_send(handle);
        mailer_close(handle);
        handle = mailer_create();
        return result;
    }

    private static native boolean mailer_send(int handle);

    /**
     * Clears and resets the mailer to no values.
     */
    public void reset() {
        // The old mailer is closed before a new one is created, so only one native mailer is held
        // at a time.
        if (handle != 0)
            mailer_close(handle);
        handle = mailer_create();
    }

    /**
     * Adds an addressee to the TO: portion.
     */
    public void setToAddress(String address) {
        if (handle == 0 || address == null)
            return;
        mailer_addto(handle, address.getBytes());
    }

    /**
     * Adds additional addresses to the list.
     */
    public void setToAddress(String[] addr) {
        if (handle == 0 || addr == null || addr.length == 0)
            return;
        // A null element throws NullPointerException. The addresses before it have already been
        // added.
        for (int i = 0; i < addr.length; i++)
            mailer_addto(handle, addr[i].getBytes());
    }

    private static native void mailer_addto(int handle, byte[] address);

    /**
     * Adds an addressee to the CC: portion.
     */
    public void setCcAddress(String[] addr) {
        if (handle == 0 || addr == null || addr.length == 0)
            return;
        for (int i = 0; i < addr.length; i++)
            mailer_addcc(handle, addr[i].getBytes());
    }

    private static native void mailer_addcc(int handle, byte[] address);

    /**
     * Adds an addressee to the BCC: portion.
     */
    public void setBccAddress(String[] addr) {
        if (handle == 0 || addr == null || addr.length == 0)
            return;
        for (int i = 0; i < addr.length; i++)
            mailer_addbcc(handle, addr[i].getBytes());
    }

    private static native void mailer_addbcc(int handle, byte[] address);

    /**
     * Sets the subject.
     */
    public void setSubject(String subject) {
        if (handle == 0 || subject == null)
            return;
        mailer_setsubject(handle, subject.getBytes());
    }

    private static native void mailer_setsubject(int handle, byte[] subject);

    /**
     * Sets the message contents.
     */
    public void setMessage(String msg) {
        if (handle == 0 || msg == null)
            return;
        // The String is converted with the platform default charset. The byte[] overload passes
        // bytes unchanged.
        mailer_append(handle, msg.getBytes(), false);
    }

    private static native void mailer_append(int handle, byte[] chunk, boolean html);

    /**
     * Sets the message contents as raw bytes.
     */
    public void setMessage(byte[] msg) {
        if (handle == 0 || msg == null)
            return;
        mailer_append(handle, msg, false);
    }

    /**
     * Sets the message contents as a filename.
     */
    public void setMessageFile(String filename) {
        if (handle == 0 || filename == null)
            return;
        mailer_setmsgfile(handle, filename.getBytes());
    }

    private static native void mailer_setmsgfile(int handle, byte[] fname);

    /**
     * Sets the message contents as HTML formatted text.
     */
    public void setMessageHTML(String msg) {
        if (handle == 0 || msg == null)
            return;
        mailer_append(handle, msg.getBytes(), true);
    }

    /**
     * Sets the message contents as HTML formatted text as raw bytes.
     */
    public void setMessageHTML(byte[] msg) {
        if (handle == 0 || msg == null)
            return;
        mailer_append(handle, msg, true);
    }

    /**
     * Sets an attachment by filename.
     */
    public void setAttachment(String filename) {
        if (handle == 0 || filename == null)
            return;
        mailer_setattach(handle, filename.getBytes());
    }

    private static native void mailer_setattach(int handle, byte[] filename);

    /**
     * Sets an attachment by filename.
     *
     * @param filename Name of file.
     * @param description Ignored.
     * @param inline Ignored.
     */
    public void setAttachment(String filename, String description, boolean inline) {
        setAttachment(filename); /* description and inline are ignored */
    }

    /**
     * Closes and cleans up the mailer when this object is garbage collected.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes only the current handle. Earlier ones were already closed by send or reset.
        if (handle != 0)
            mailer_close(handle);
    }

    private static native void mailer_close(int handle);
}
