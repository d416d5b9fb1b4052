/*
 * Controller stand-in for com.dallelor.system.Debug: there is no controller VM here to trace,
 * so the opcode trace mask is only kept.
 */
package standin;

public class Debug {
    public static int opcodeTrace;

    public static void setOpcodeTrace(int val) {
        opcodeTrace = val;
    }
}
