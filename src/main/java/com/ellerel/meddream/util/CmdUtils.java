package com.ellerel.meddream.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CmdUtils {
    private static final Logger LOG = LoggerFactory.getLogger(CmdUtils.class);

    private CmdUtils() {
    }

    /**
     * An IOException is logged and swallowed, and procData's output fields are then left unset.
     */
    public static void cmd(ProcessData procData) {
        try {
            runCmd(procData);
        } catch (IOException e) {
            LOG.error("Failed to run:{}", procData, e);
        }
    }

    /**
     * Runs without a shell. Splitting ignores quotes, so an argument containing spaces needs the
     * multi-element list form.
     */
    private static Process getProcess(List<String> commands) throws IOException {
        if (commands.size() == 1) {
            // a single command string is split into arguments on whitespace
            StringTokenizer st = new StringTokenizer(commands.get(0));
            String[] cmdarray = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                cmdarray[i] = st.nextToken();
            }
            return Runtime.getRuntime().exec(cmdarray);
        } else {
            return Runtime.getRuntime().exec(commands.toArray(new String[0]));
        }
    }

    /**
     * Polls until the process exits, procData's exit flag is set, or maxWaitSec elapses; available
     * output is drained with ready() before each check. With maxWaitSec 0 the loop runs once. The
     * process is always force-destroyed afterwards, and stdout and stderr are stored trimmed.
     */
    public static void runCmd(ProcessData procData) throws IOException {
        LOG.trace("Try run:{}", procData);
        StringBuilder stdOut = new StringBuilder();
        StringBuilder stdErr = new StringBuilder();

        Process proc = getProcess(procData.getCmd());

        try (
                InputStreamReader inputReader = new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8);
                InputStreamReader errorReader = new InputStreamReader(proc.getErrorStream(), StandardCharsets.UTF_8);
                BufferedReader stdInputReader = new BufferedReader(inputReader);
                BufferedReader stdErrReader = new BufferedReader(errorReader);
        ) {
            procData.setRunning(true);
            long startTime = System.nanoTime();
            long secondsToWait = procData.getMaxWaitSec();
            long rem = TimeUnit.SECONDS.toNanos(secondsToWait);
            do {
                readStdOut(stdInputReader, stdOut);

                readStdErr(stdErrReader, stdErr);
                if (procData.isExit() || checkProcExit(proc, rem)) {
                    break;
                }

                rem = TimeUnit.SECONDS.toNanos(secondsToWait) - (System.nanoTime() - startTime);
            } while (rem > 0);
        } finally {
            closeProcess(proc);
            procData.setRunning(false);
        }

        procData.setStdErr(stdErr.toString().trim());
        procData.setStdOut(stdOut.toString().trim());
        if (LOG.isTraceEnabled()) {
            LOG.trace("Cmd result: error:{}, out:{}", procData.getStdErr(), procData.getStdOut());
        }
    }

    private static void readStdOut(BufferedReader stdInputReader, StringBuilder stdOut) throws IOException {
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
            proc.destroyForcibly();
        }
    }

    /**
     * Sleeps at most 100 ms, or the remaining time plus 1 ms when that is shorter, so the deadline
     * is barely overshot. The +1 keeps a sub-millisecond remainder from sleeping 0. On
     * interruption the interrupt flag is restored.
     */
    private static boolean checkProcExit(Process proc, long rem) {
        boolean alive = proc.isAlive();
        if (alive && rem > 0) {
            try {
                Thread.sleep(
                        Math.min(
                                TimeUnit.NANOSECONDS.toMillis(rem) + 1,
                                100
                        )
                );
            } catch (InterruptedException e) {
                LOG.error("Failed to wait proc exit", e);
                Thread.currentThread().interrupt();
            }
        }
        return !alive;
    }

}
