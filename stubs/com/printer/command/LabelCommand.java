/*
 * Stand-in for the Gprinter label SDK's LabelCommand (not served by any registry): collects the
 * bytes of TSPL label-printer commands that its callers add, in order.
 */
package com.printer.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {

    private final Vector<Byte> command = new Vector<>();

    public LabelCommand() {
    }

    /**
     * Adds text as it is, encoded in the named charset. Names written with '_' (such as "UTF_8")
     * are read as the '-' form.
     */
    public void addStrToCommand(String str, String charsetName) {
        if (str == null) {
            return;
        }
        Charset charset;
        try {
            charset = Charset.forName(charsetName);
        } catch (RuntimeException e) {
            charset = Charset.forName(charsetName.replace('_', '-'));
        }
        for (byte b : str.getBytes(charset)) {
            command.add(b);
        }
    }

    /** The TSPL buzzer command: level 0-9, interval 1-4095. */
    public void addSound(int level, int interval) {
        addStrToCommand("SOUND " + level + "," + interval + "\r\n", "US-ASCII");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
