/*
 * Classifies the running platform once, in a static block, from the os.name and os.arch system
 * properties, and exposes the result as boolean checks. type and arch stay 0 when nothing matches,
 * so every check on them then returns false. vmid returns the part of the runtime name before "@".
 */
package com.dorvador.ofd.nativ;

import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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
        if (osName.contains("windows")) {
            type = TYPE_WIN;
        } else if (osName.contains("linux")) {
            type = TYPE_LINUX;
        } else if (osName.contains("mac")) {
            type = TYPE_MAC;
        }

        // Any "64" in the architecture counts as 64-bit, as in amd64, x86_64 or aarch64;
        // everything else, including "x86" and "arm", counts as 32-bit.
        if (osArch.contains("64")) {
            bit = BIT_X64;
        } else {
            bit = BIT_X86;
        }

        // Plain x86 and amd64 leave arch at 0, so isMips and isArm are both false there.
        if (osArch.contains("mips")) {
            arch = ARCH_MIPS;
        } else if (osArch.contains("arm") || osArch.contains("aarch")) {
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

    /**
     * Example: "1234@host" gives "1234"; a name without "@" is returned whole.
     */
    public static String vmid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int index = name.indexOf("@");
        if (index == -1) {
            return name;
        }
        return name.substring(0, index);
    }
}
