/*
 * Reports whether the process runs in a risky environment using three independent checks:
 * installed package names, the current call stack, and lines of a file whose path includes the
 * process id. Every value compared comes from StringCodec.decode. Each check logs its matches,
 * swallows exceptions and returns what it found before any failure, so an early error counts as
 * not risky. isRunningInRiskEnvironment short-circuits, so a later check runs only when the
 * earlier ones found nothing.
 */
package com.tornerel.ads.core.internal.utils.environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tornerel.ads.StringCodec;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 环境检测工具类
 */
public class EnvironmentChecker {

    /**
     * Used as the log tag for every message in this class.
     */
    private static String TAG = "com.tornerel.ads.core.internal.utils.a.a";

    /**
     * 判断是否处于风险环境
     */
    public static boolean isRunningInRiskEnvironment(Context context) {
        // Evaluated left to right with ||, so the first check that returns true ends the
        // evaluation.
        return hasRiskyPackage(context) || hasRiskyStackTrace(context) || hasRiskyProcessInfo();
    }

    /**
     * 遍历已安装的包
     */
    private static boolean hasRiskyPackage(Context context) {

        // Scanning continues after a match, so several matches each log but the result is the
        // same.
        boolean riskyEnv = false;

        try {


            PackageManager packageManager = context.getPackageManager();

            // On newer Android versions package visibility rules can limit this list to packages
            // visible to the app.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // A null list counts as not risky.
            if (packages == null) {
                return riskyEnv;
            } else {
                for (ApplicationInfo packageInfo : packages) {
                    String packageName = packageInfo.packageName;
                    // Each installed package name is compared with two decoded names.
                    if (packageName.equals(StringCodec.decode(""))) {
                        LogUtil.d(TAG, StringCodec.decode(""));
                        riskyEnv = true;
                    }
                    if (packageName.equals(StringCodec.decode(""))) {
                        LogUtil.d(TAG, StringCodec.decode(""));
                        riskyEnv = true;
                    }
                }


            }
        } catch (Exception e) {
            // On an exception the method still returns whatever was found before it.
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        return riskyEnv;
    }

    /**
     * 分析调用栈中调用的方法
     */
    private static boolean hasRiskyStackTrace(Context context) {
        boolean riskyEnv = false;
        try {

            //调用栈信息
            int count = 0;
            // The exception is created only to capture the current stack and is never thrown.
            Exception e = new Exception(StringCodec.decode(""));
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement traceElement : stackTraceElements) {
                // 同一个类在调用栈中出现第二次时判定为风险
                if (traceElement.getClassName().equals(StringCodec.decode(""))) {
                    // Matching frames are counted, so frames A, X, B, X for the decoded class X
                    // reach 2 and mark the environment risky, while a single occurrence does not.
                    count++;
                    if (count == 2) {
                        LogUtil.d(TAG, StringCodec.decode(""));
                        riskyEnv = true;
                    }
                }
                // The remaining three checks need both the class and the method name of a frame to
                // match.
                if (traceElement.getClassName().equals(StringCodec.decode(""))
                        && traceElement.getMethodName().equals(StringCodec.decode(""))) {
                    LogUtil.d(TAG, StringCodec.decode(""));
                    riskyEnv = true;
                }
                if (traceElement.getClassName().equals(StringCodec.decode(""))
                        && traceElement.getMethodName().equals(StringCodec.decode(""))) {
                    LogUtil.d(TAG, StringCodec.decode(""));
                    riskyEnv = true;
                }
                if (traceElement.getClassName().equals(StringCodec.decode(""))
                        && traceElement.getMethodName().equals(StringCodec.decode(""))) {
                    LogUtil.d(TAG, StringCodec.decode(""));
                    riskyEnv = true;
                }
            }
        } catch (Exception e) {
        }
        return riskyEnv;
    }

    /**
     * 读取以当前进程id命名的文件，检查其中各行末尾的路径
     */
    private static boolean hasRiskyProcessInfo() {
        boolean riskyEnv = false;
        try {
            Set<String> paths = new HashSet<String>();
            // The file path is a decoded prefix, the current process id and a decoded suffix.
            String processFile = StringCodec.decode("") + android.os.Process.myPid() + StringCodec.decode("");
            BufferedReader reader = new BufferedReader(new FileReader(processFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(StringCodec.decode("")) || line.endsWith(StringCodec.decode(""))) {
                    // Only lines ending in one of two decoded suffixes are kept, taking the text
                    // after the last space, e.g. "a b /x/y" gives "/x/y"; the set drops
                    // duplicates.
                    paths.add(line.substring(line.lastIndexOf(" ") + 1));
                }
            }
            Iterator<String> iterator = paths.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                // Each distinct path is tested for two decoded substrings, and each hit is logged
                // with the path.
                if (path.contains(StringCodec.decode(""))) {
                    LogUtil.d(TAG, StringCodec.decode("") + path);
                    riskyEnv = true;
                }
                if (path.contains(StringCodec.decode(""))) {
                    LogUtil.d(TAG, StringCodec.decode("") + path);
                    riskyEnv = true;
                }
            }
            reader.close();
        } catch (Exception e) {
            // A read failure returns the result found so far, false if nothing matched yet.
            LogUtil.e(TAG, StringCodec.decode(""));
        }
        return riskyEnv;
    }
}
