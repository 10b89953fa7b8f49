/*
 * Decides whether the device looks rooted by running a chain of probes: a build-tag check,
 * file-existence checks, two external commands whose output is collected, a write-then-read round
 * trip on a file, and the exit code of a shell process. isDeviceRooted calls them in a fixed order
 * and stops at the first one that returns true, so the probes that start processes run only when
 * every earlier probe came back false. The probes that touch files or processes catch and log
 * their failures and report false instead of throwing. The probes that run commands are
 * synchronized on the class, so only one of them runs at a time.
 */
package com.tornerel.ads.core.internal.utils.environment;

import android.os.Build;

import com.tornerel.ads.StringCodec;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootDetector {
    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG = "com.tornerel.ads.core.internal.utils.a.b";

    /**
     * The cheap property and file checks come first, and process-starting probes run only when
     * those miss. Returns false only after all seven probes return false.
     */
    public static boolean isDeviceRooted() {
        if (checkBuildTags()) return true;
        if (checkRootFileExists()) return true;
        if (checkRootPaths()) return true;
        if (checkCommandResult()) return true;
        if (checkAlternateCommand()) return true;
        if (verifyFileReadback()) return true;
        if (checkShellExitCode()) return true;

        return false;
    }

    /**
     * Uses contains, so a decoded marker appearing anywhere in the tag string counts as a hit. A
     * null TAGS value is treated as not rooted.
     */
    private static boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains(StringCodec.decode(""))) {
            LogUtil.d(TAG, StringCodec.decode("") + buildTags);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks one fixed file path. Any exception from building or testing the File is logged and
     * reported as false.
     */
    private static boolean checkRootFileExists() {
        try {
            File file = new File(StringCodec.decode(""));
            if (file.exists()) {
                LogUtil.d(TAG, StringCodec.decode(""));
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        return false;
    }

    /**
     * Joins each of the five decoded directories to the same decoded file name and returns on the
     * first location that exists. The log records which directory matched.
     */
    private static boolean checkRootPaths() {
        try {
            String paths[] = {
                    StringCodec.decode(""),
                    StringCodec.decode(""),
                    StringCodec.decode(""),
                    StringCodec.decode(""),
                    StringCodec.decode("")
            };

            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i] + StringCodec.decode(""));
                if (file.exists()) {
                    LogUtil.d(TAG, StringCodec.decode("") + paths[i]);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        return false;
    }

    /**
     * Any output line at all counts as a hit. A null result, meaning exec failed, and an empty
     * list both mean not rooted.
     */
    private static synchronized boolean checkCommandResult() {
        String command[] = new String[2];
        command[0] = StringCodec.decode("");
        command[1] = StringCodec.decode("");

        ArrayList<String> result = executeCommand(command);
        if (result != null && !result.isEmpty()) {
            LogUtil.d(TAG, StringCodec.decode("") + result.toString());
            return true;
        }
        return false;
    }

    /**
     * The array is passed to exec as program plus argument, and standard output is read line by
     * line until end of stream. Returns null only when exec itself throws. If reading fails, the
     * lines gathered so far are still returned.
     */
    private static synchronized ArrayList<String> executeCommand(String command[]) {
        ArrayList<String> result = new ArrayList<String>();
        Process process = null;
        try {
            LogUtil.d(TAG, StringCodec.decode(""));
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
            return null;
        }

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = null;
        try {
            while ((line = reader.readLine()) != null){
                LogUtil.d(TAG, StringCodec.decode("") + line);
                result.add(line);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        LogUtil.d(TAG, StringCodec.decode("") + result);
        process.destroy();
        return result;
    }

    /**
     * Exit code 0 counts as rooted; any other code or any exception counts as not rooted. The
     * flush pushes the command bytes to the process before waitFor blocks, otherwise the process
     * might never receive them.
     */
    private static synchronized boolean checkShellExitCode() {
        Process process = null;
        DataOutputStream os = null;
        try {
            LogUtil.d(TAG, StringCodec.decode(""));
            process = Runtime.getRuntime().exec(StringCodec.decode(""));
            os = new DataOutputStream(process.getOutputStream());
            String command = StringCodec.decode("");
            os.writeBytes(command);
            os.flush();
            int exitCode = process.waitFor();
            LogUtil.d(TAG, StringCodec.decode("") + exitCode);

            return exitCode == 0;
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
            return false;
        } finally {
            // Runs on every path, including after the return inside try; errors while closing or
            // destroying are only logged.
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                LogUtil.e(TAG, StringCodec.decode(""));
            }
        }
    }

    /**
     * Follows the same rule as checkCommandResult with a different decoded command. Any exception
     * that escapes executeCommand is reported as false.
     */
    private static synchronized boolean checkAlternateCommand() {
        try {
            LogUtil.d(TAG, StringCodec.decode(""));
            String command[] = new String[2];
            command[0] = StringCodec.decode("");
            command[1] = StringCodec.decode("");

            ArrayList<String> result = executeCommand(command);
            if (result != null && !result.isEmpty()) {
                LogUtil.d(TAG, StringCodec.decode("") + result.toString());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
            return false;
        }
    }

    /**
     * The write's success only changes what is logged. The decision rests solely on comparing the
     * test string with what is read back from the decoded path.
     */
    private static synchronized boolean verifyFileReadback() {
        try {
            LogUtil.d(TAG, StringCodec.decode(""));
            String testString = StringCodec.decode("");
            if (writeStringToFile(StringCodec.decode(""), testString)) {
                LogUtil.d(TAG, StringCodec.decode(""));
            } else {
                LogUtil.d(TAG, StringCodec.decode(""));
            }
            LogUtil.d(TAG, StringCodec.decode(""));
            // readFileToString returns null on any failure, and equals with a null argument is
            // false, so an unreadable file counts as not rooted.
            String compareString = readFileToString(StringCodec.decode(""));
            LogUtil.d(TAG, StringCodec.decode("") + compareString);
            // the written content reads back unchanged only if the write succeeded
            return testString.equals(compareString);
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
            return false;
        }
    }

    /**
     * Returns false when the file cannot be opened or written; on success the stream is closed
     * before returning true.
     */
    private static Boolean writeStringToFile(String path, String string) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
            return false;
        }
        return true;
    }

    /**
     * Reads in 1024-byte chunks and decodes the bytes with the platform default charset. For
     * example, a 2500-byte file takes reads of 1024, 1024 and 452 bytes. Returns null if opening
     * or reading throws.
     */
    private static String readFileToString(String path) {
        File file = new File(path);

        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            fis.close();
            return  new String(bos.toByteArray());
        } catch (Exception e) {
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        return null;
    }
}
