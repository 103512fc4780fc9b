/*
 * Runs a batch of commands in one shell process, "su" when root is asked for and "sh" otherwise,
 * and blocks until the shell exits. It writes each command followed by a newline, then "exit",
 * reads standard output to its end and then standard error, and collects the exit status and both
 * outputs into a CommandResult. Failures are logged rather than thrown, and the streams and the
 * process are released in finally.
 */
package com.dalvotec.lynn.sell.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 命令执行器
 */
public final class CommandExecutor {

    private static String logTag = "CommandExecution";
    private static String rootShell = "su";
    private static String shell = "sh";
    private static String exitCommand = "exit\n";
    private static String newline = "\n";

    /**
     * exitCode stays -1 and both output strings stay null when starting the shell or talking to it
     * fails before waitFor returns, so -1 with null output means the command did not finish.
     */
    public static final class CommandResult {
        public int exitCode = -1;
        public String standardOutput;
        public String errorOutput;
    }

    /**
     * 运行命令
     *
     * @param command 命令
     * @return 命令执行结果
     */
    private static CommandResult runCommand(final String command, boolean needRoot) {
        // Wraps the single command in a one-element array, so it runs in its own shell exactly
        // like a batch of one.
        return runCommands(new String[]{command}, needRoot);
    }

    /**
     * 运行命令s
     * 执行shell命令 阻塞调用线程直到命令执行完毕
     *
     * @param commands  命令
     * @param isRoot  是否root执行
     * @return 执行命令结果
     */
    private static CommandResult runCommands(final String[] commands, boolean isRoot) {
        CommandResult commandResult = new CommandResult();

        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;

        try {
            process = Runtime.getRuntime().exec(isRoot ? rootShell : shell);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so {"ls", null, "pwd"} sends two lines.
                if (command == null) {
                    continue;
                }
                // getBytes uses the platform default charset to encode the command.
                os.write(command.getBytes());
                os.writeBytes(newline);
                os.flush();
            }
            // Sending "exit" after the last command makes the shell end, which closes its output
            // streams and lets the readLine loops below stop at end of stream.
            os.writeBytes(exitCommand);
            os.flush();

            String s;
            StringBuilder successMsg = new StringBuilder();
            StringBuilder errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((s = successResult.readLine()) != null) {
                // Lines are appended without separators, so output "a\nb" is stored as "ab".
                successMsg.append(s);
            }
            while ((s = errorResult.readLine()) != null) {
                errorMsg.append(s);
            }
            // The exit status is taken once the output is drained, so a full pipe cannot stall
            // the shell.
            commandResult.exitCode = process.waitFor();
            commandResult.standardOutput = successMsg.toString();
            commandResult.errorOutput = errorMsg.toString();

            Log.i(logTag,
                    commandResult.exitCode + " | " + commandResult.standardOutput + " | " + commandResult.errorOutput);

        } catch (IOException e) {
            String errorMsg = e.getMessage();
            if (errorMsg != null) {
                Log.e(logTag, errorMsg);
            } else {
                e.printStackTrace();
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            if (errorMsg != null) {
                Log.e(logTag, errorMsg);
            } else {
                e.printStackTrace();
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                String errorMsg = e.getMessage();
                if (errorMsg != null) {
                    Log.e(logTag, errorMsg);
                } else {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                // destroy runs after every path, including failures, so no shell process is left
                // behind by this method.
                process.destroy();
            }
        }
        return commandResult;
    }
}
