package com.ellerel.license.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to run commands with a read timeout.<br>
 * Class uses safe read methods, stop read if read timeout is set.
 */
public final class CmdUtils {
    private static final Logger LOG = LoggerFactory.getLogger(CmdUtils.class);

    private CmdUtils() {
        // Avoid creating utils class
    }

    /**
     * Run command respecting read timeout.<br>
     *
     * @param command       command to run
     * @param secondsToWait timeout for command reading, when to stop after not reading
     * @return command response. Response message might be truncated by timeout condition. <br>
     * Depending on reaction conditions, response might be full or empty
     */
    public static String cmd(String command, long secondsToWait) {
        // A one-element array takes the whitespace-splitting path in getProcess.
        String[] commands = new String[1];
        commands[0] = command;
        return cmd(commands, secondsToWait);
    }

    /**
     * Run command respecting read timeout.<br>
     *
     * @param commands      command with arguments to run
     * @param secondsToWait timeout for command reading, when to stop after not reading
     * @return command response. Response message might be truncated by timeout condition. <br>
     * Depending on reaction conditions, response might be full or empty
     */
    public static String cmd(String[] commands, long secondsToWait) {
        try {
            return runCmd(commands, secondsToWait);
        } catch (Exception e) {
            // Any failure, including a command that cannot be started, ends up as "", so callers
            // cannot tell an error from empty output.
            LOG.trace("Failed to get PC info", e);
        }
        return "";
    }

    private static Process getProcess(String[] commands) throws IOException {
        // A single string is split on whitespace, and quotes get no special meaning. An argument
        // containing spaces needs the multi-element form, which is passed to exec unchanged.
        if (commands.length == 1) {
            // Split a single command string into separate arguments
            StringTokenizer st = new StringTokenizer(commands[0]);
            // A blank command gives zero tokens, so exec gets an empty array and throws. cmd then
            // returns "".
            String[] cmdarray = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                cmdarray[i] = st.nextToken();
            }
            return Runtime.getRuntime().exec(cmdarray);
        }
        return Runtime.getRuntime().exec(commands);
    }

    /**
     * Run command and read STDOUT & STDERR, safe for timeouts, avoid blocking of check conditions with secondsToWait check
     */
    public static String runCmd(String[] commands, long secondsToWait) throws IOException {
        StringBuilder stdOut = new StringBuilder();
        StringBuilder stdErr = new StringBuilder();
        Process proc = getProcess(commands);

        try (
                InputStreamReader inputReader = new InputStreamReader(proc.getInputStream(), Charset.defaultCharset());
                InputStreamReader errorReader = new InputStreamReader(proc.getErrorStream(), Charset.defaultCharset());
                BufferedReader stdInputReader = new BufferedReader(inputReader);
                BufferedReader stdErrReader = new BufferedReader(errorReader);
        ) {
            // Elapsed time uses nanoTime, so wall-clock changes do not move the deadline.
            long startTime = System.nanoTime();
            long rem = TimeUnit.SECONDS.toNanos(secondsToWait);

            // This is a do-while, so the streams are read at least once even when secondsToWait is
            // zero or negative.
            do {
                // Both pipes are drained on every pass, so a full stdout or stderr buffer cannot
                // stall the child.
                readStdOut(stdInputReader, stdOut);
                readStdErr(stdErrReader, stdErr);

                if (checkProcExit(proc, rem)) {
                    break;
                }
                // The remaining time is always recomputed from the start. For example, a 5 s wait
                // with 1.2 s elapsed leaves 3.8 s.
                rem = TimeUnit.SECONDS.toNanos(secondsToWait) - (System.nanoTime() - startTime);
            } while (rem > 0);

        } finally {
            // This runs after the readers close, including on timeout or read failure, so a child
            // that is still running is destroyed.
            closeProcess(proc);
        }

        // stderr is returned only when stdout produced nothing.
        if (!stdOut.isEmpty()) {
            return stdOut.toString().trim();
        }
        return stdErr.toString().trim();
    }

    private static void readStdOut(BufferedReader stdInputReader, StringBuilder stdOut) throws IOException {
        // ready() keeps this from waiting on an idle pipe. Every line gets "\n", and the final
        // trim removes the last one.
        while (stdInputReader.ready()) {
            stdOut.append(stdInputReader.readLine()).append("\n");
        }
    }

    private static void readStdErr(BufferedReader stdErrReader, StringBuilder stdErr) throws IOException {
        while (stdErrReader.ready()) {
            stdErr.append(stdErrReader.readLine()).append("\n");
        }
    }

    private static void closeProcess(Process proc) {
        if (proc != null) {
            proc.destroy();
        }
    }

    // Check isAlive every 100ms to avoid empty loop wasted CPU
    private static boolean checkProcExit(Process proc, long rem) {
        // Aliveness is taken before the sleep, so a child that exits while sleeping is read once
        // more on the next pass before the loop breaks.
        boolean alive = proc.isAlive();
        if (alive && rem > 0) {
            // The +1 keeps the sleep nonzero when under 1 ms remains. For example, 40.5 ms left
            // sleeps 41 ms, and the cap is 100 ms.
            CommonUtils.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
        }
        return !alive;
    }
}
