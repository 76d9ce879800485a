/*
 * Classifies the running platform once, at class load, from the os.name and os.arch system
 * properties, into three int codes that the boolean queries compare against. Matching is by
 * lowercase substring. An OS type or architecture that matches nothing keeps the default 0, so
 * every query for it returns false. The bit width is always set: "amd64" gives x64 with no special
 * architecture, "aarch64" gives ARM and x64, and "x86" gives x86.
 */
package com.dorvador.ofd.nativ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OS的版本信息
 */
public class OS {
    private static Logger log = LoggerFactory.getLogger(OS.class);
    private static final int TYPE_WIN = 1;
    private static final int TYPE_LINUX = 2;
    private static final int TYPE_MAC = 3;

    private static final int ARCH_MIPS = 1;
    private static final int ARCH_ARM = 2;

    private static final int BIT_X86 = 1;
    private static final int BIT_X64 = 2;

    private static int type;
    private static int arch;
    private static int bit;

    static {
        String osName = System.getProperty("os.name").toLowerCase();
        String osArch = System.getProperty("os.arch").toLowerCase();
        log.debug("OS Name is {}", osName);
        log.debug("OS Arch is {}", osArch);
        // Windows is tested first, so a name containing both "windows" and "linux" counts as
        // Windows.
        if(osName.contains("windows")) {
            type = TYPE_WIN;
        } else if(osName.contains("linux")) {
            type = TYPE_LINUX;
        } else if(osName.contains("mac")) {
            type = TYPE_MAC;
        }
        // The width only checks for "64" in os.arch, so any architecture name without it is
        // treated as 32-bit.
        if(osArch.contains("64")) {
            bit = BIT_X64;
        } else {
            bit = BIT_X86;
        }
        if(osArch.contains("mips")) {
            arch = ARCH_MIPS;
        } else if(osArch.contains("arm") || osArch.contains("aarch")) {
            arch = ARCH_ARM;
        }
    }

    public static boolean isWindows() {
        return type == TYPE_WIN;
    }

    public static boolean isLinux() {
        return type == TYPE_LINUX;
    }

    public static boolean isMac() {
        return type == TYPE_MAC;
    }

    public static boolean isX64() {
        return bit == BIT_X64;
    }

    public static boolean isX86() {
        return bit == BIT_X86;
    }

    public static boolean isMips() {
        return arch == ARCH_MIPS;
    }

    public static boolean isArm() {
        return arch == ARCH_ARM;
    }

}
