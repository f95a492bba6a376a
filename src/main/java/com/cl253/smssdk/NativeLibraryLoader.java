package com.cl253.smssdk;

import android.content.Context;
import android.os.Build;

import com.cl253.smssdk.util.MLog;
import com.cl253.smssdk.utils.LibPathUtils;

import java.io.File;

/**
 * Loads lib253SMSSDK.so by absolute path from the app library directory instead of by library
 * name.
 */
public class NativeLibraryLoader {
    private static boolean loadLibraryForAbi(Context context) {
        // Only the primary ABI is matched. Any ABI not listed falls back to the plain
        // libs/lib253SMSSDK.so path.
        String cpuAbi = Build.CPU_ABI;
        // Pick the bundled library built for the device ABI
        String libName;
        if ("arm64-v8a".equals(cpuAbi)) {
            libName = "libs/arm64-v8a/lib253SMSSDK.so";
        } else if ("armeabi".equals(cpuAbi)) {
            libName = "libs/armeabi/lib253SMSSDK.so";
        } else if ("armeabi-v7a".equals(cpuAbi)) {
            libName = "libs/armeabi-v7a/lib253SMSSDK.so";
        } else if ("mips".equals(cpuAbi)) {
            libName = "libs/mips/lib253SMSSDK.so";
        } else if ("mips64".equals(cpuAbi)) {
            libName = "libs/mips64/lib253SMSSDK.so";
        } else if ("x86".equals(cpuAbi)) {
            libName = "libs/x86/lib253SMSSDK.so";
        } else if ("x86_64".equals(cpuAbi)) {
            libName = "libs/x86_64/lib253SMSSDK.so";
        } else {
            libName = "libs/lib253SMSSDK.so";
        }

        String libPath = LibPathUtils.getLibDirPath(context) + libName;
        File libFile = new File(libPath);
        // If the file is missing, nothing is loaded and false is returned.
        if (libFile.exists()) {
            System.load(libPath);
            MLog.d("253_Sms_Sdk", "load success...");
            return true;
        }
        return false;
    }

    /**
     * Tells whether the library is loaded. Any Throwable, including UnsatisfiedLinkError, is caught
     * here and gives false, so init stops before its first native call.
     */
    public static boolean loadNativeLibrary(Context context) {
        try {
            return loadLibraryForAbi(context);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
