/*
 * Runs a command through a spawned shell, either su or sh, and gathers its exit status, standard
 * output and error output into a CommandResult. The command text and an exit line are written to
 * the shell's input. Both output streams are then read to the end before waiting on the process.
 * Failures are logged, not thrown, and the finally block closes the streams and destroys the
 * process on both paths.
 */
package com.dalvotec.lynn.sell.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellExecutor {

    private static String LOG_TAG = "CommandExecution";

    private static String SU_COMMAND = "su";

    private static String SH_COMMAND = "sh";

    private static String EXIT_COMMAND = "exit\n";

    private static String NEWLINE = "\n";

    /**
     * If running fails before results are assigned, exitCode stays -1 and both strings stay null.
     */
    public static final class CommandResult {

        public int exitCode = -1;

        public String output;

        public String errorOutput;
    }

    private static ShellExecutor.CommandResult runSingleCommand(String command, boolean asRoot) {
        // Wraps the command in a one-element array so it follows the same path as runCommands.
        String[] commands = new String[]{command};
        return runCommands(commands, asRoot);
    }

    private static ShellExecutor.CommandResult runCommands(String[] commands, boolean asRoot) {
        ShellExecutor.CommandResult result = new ShellExecutor.CommandResult();
        Process process = null;
        DataOutputStream outputStream = null;
        BufferedReader outputReader = null;
        BufferedReader errorReader = null;

        try {
            // asRoot picks su over sh; in both cases the shell reads its commands from standard
            // input.
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            outputStream = new DataOutputStream(process.getOutputStream());

            // Only the first entry of the array is written to the shell
            String command = commands[0];
            // A null command writes nothing, so the shell receives only the exit line.
            if (command != null) {
                outputStream.write(command.getBytes());
                outputStream.writeBytes("\n");
                outputStream.flush();
            }

            // The exit line makes the shell end after the command, so the read loops below reach
            // end of stream instead of blocking.
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            StringBuilder outputBuilder = new StringBuilder();
            StringBuilder errorBuilder = new StringBuilder();
            outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            while((line = outputReader.readLine()) != null) {
                // readLine drops line breaks, so output lines are joined with no separator; lines
                // "a" and "b" become "ab".
                outputBuilder.append(line);
            }

            while((line = errorReader.readLine()) != null) {
                errorBuilder.append(line);
            }
            // The exit status is taken once the output is drained, so a full pipe cannot stall
            // the shell.
            result.exitCode = process.waitFor();

            result.output = outputBuilder.toString();
            result.errorOutput = errorBuilder.toString();
            // The log entry has the form exitCode | output | errorOutput, for example "0 | ok | ".
            Log.i("CommandExecution", result.exitCode + " | " + result.output + " | " + result.errorOutput);
        } catch (IOException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("CommandExecution", message);
            } else {
                e.printStackTrace();
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("CommandExecution", message);
            } else {
                e.printStackTrace();
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (outputReader != null) {
                    outputReader.close();
                }

                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException closeException) {
                String message = closeException.getMessage();
                if (message != null) {
                    Log.e("CommandExecution", message);
                } else {
                    closeException.printStackTrace();
                }
            }

            // destroy runs after the streams are closed, whether or not an exception was raised.
            if (process != null) {
                process.destroy();
            }

        }

        return result;
    }
}
