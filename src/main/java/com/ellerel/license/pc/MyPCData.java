/*
 * Gathers host facts: OS name, version and architecture, boot time, virtualisation kind, host name
 * and a machine id string. The OS fields and BOOT_TIME are computed once at class load. The
 * virtual machine kind, pid, host and PowerShell command are cached in static fields on first use.
 * On Windows the class runs REG and PowerShell through CmdUtils with short timeouts; elsewhere it
 * runs /bin/sh commands. The non-Windows id is built from MayMac's sorted address list.
 */
package com.ellerel.license.pc;

import com.ellerel.license.pc.types.Virtual;
import com.ellerel.license.util.CmdUtils;
import com.ellerel.license.util.CommonUtils;

import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MyPCData {

    public static final String OS_NAME = System.getProperty("os.name");

    public static final String OS_VERSION = System.getProperty("os.version");

    /**
     * Must follow OS_NAME, since static initialisers run in textual order and getArch reads it
     * through isWindows.
     */
    public static final String OS_ARCHITECTURE = getArch();

    public static final String BIN_SH = "/bin/sh";

    private static final Logger LOG = LoggerFactory.getLogger(MyPCData.class);

    /**
     * Declared before BOOT_TIME because getBootTime uses it during class loading.
     */
    private static final Pattern WIN_TIME = Pattern.compile("(\\d{14})(\\.\\d+)");

    public static final String BOOT_TIME = getBootTime();

    private static final Pattern regSz = Pattern.compile("REG_SZ");

    private static Virtual virtualMachine = null;

    private static String pid = "";

    private static String host = "";

    /**
     * This initialiser runs after BOOT_TIME, so a command cached while computing the boot time is
     * reset to empty here and detected again on the next call.
     */
    private static String powershell = "";

    private MyPCData() {

    }

    public static boolean isWindows() {
        return OS_NAME.toLowerCase(Locale.getDefault()).contains("win");
    }


    public static String getArch() {
        if (isWindows()) {
            // Only 64-bit Windows defines this environment variable, so its presence decides the
            // reported word size.
            if (System.getenv("ProgramFiles(x86)") != null) {
                return "64 bit";
            } else {
                return "32 bit";
            }
        } else {
            return System.getProperty("os.arch");
        }
    }

    public static String osInfo() {
        return OS_NAME + ", " + OS_VERSION + ", " + OS_ARCHITECTURE + ", " + getVirtualMachine().getName() + ", " + BOOT_TIME;
    }

    /**
     * The id is cached only when a value was found, so an empty result is retried on every call.
     * For addresses ["001A2B3C4D5E", "0A0B0C0D0E0F"] it becomes
     * "LINUX-XXX-001A2B3C4D5E0A0B0C0D0E0F-XXXXX".
     */
    public static String getPid() {
        if (pid.isEmpty()) {
            if (isWindows()) {
                String lPid = getWinMachineGuid();
                if (lPid.isEmpty()) {
                    return "";
                }
                pid = "WIN-XXX-" + lPid + "-XXXXX";
            } else {
                List<String> macList = MayMac.getMacAddress();
                if (macList.isEmpty()) {
                    return "";
                }
                pid = "LINUX-XXX-" + String.join("", macList) + "-XXXXX";
            }
        }

        return pid;
    }

    public static String getHost() {
        if (host.isEmpty()) {
            try {
                host = InetAddress.getLocalHost().getHostName().toUpperCase(Locale.getDefault()).trim();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                host = "";
            }
        }

        return host;
    }

    private static String getWinMachineGuid() {
        try {
            String cmd = "REG QUERY HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid";

            if (getArch().contains("64")) {
                // The /reg:64 switch makes REG read the 64-bit registry view.
                cmd = cmd + " /reg:64";
            }

            String out = CmdUtils.cmd(cmd, 5L);
            if (!out.contains("REG_SZ")) {
                return "";
            }

            // The value line reads "MachineGuid REG_SZ <guid>"; the text after the last REG_SZ is
            // the GUID, and the contains check above ensures there is one.
            String[] parsed = regSz.split(out);
            String val = parsed[parsed.length - 1].trim();
            return MayMac.macAddressCleaner.matcher(val).replaceAll("")
                    .toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            LOG.trace("Failed to get pid", e);
            return "";
        }
    }

    /**
     * Both helpers return at least Virtual.NONE, so after the first call the field is never null
     * and no more commands run.
     */
    public static Virtual getVirtualMachine() {
        if (virtualMachine == null) {
            if (isWindows()) {
                virtualMachine = getWindowsVirtual();
            } else {
                virtualMachine = getLinuxVirtual();
            }
        }

        return virtualMachine;
    }

    private static Virtual getWindowsVirtual() {
        Virtual foundedVirtual = Virtual.NONE;
        // Checks the computer model first, then a container execution service, then the
        // ContainerType registry value. PowerShell prints True or False for the last check, and
        // that output is lower-cased.
        String result = CmdUtils.cmd(getPowershell() + " (Get-WmiObject -Class Win32_ComputerSystem).Model",
                3L).toLowerCase(Locale.getDefault());
        if (result.contains("virtualbox")) {
            foundedVirtual = Virtual.VIRTUAL_BOX;
        } else if (result.contains("vmware")) {
            foundedVirtual = Virtual.VMWARE;
        } else {

            result = CmdUtils.cmd(getPowershell() + " Get-Service -Name cexecsvc -ErrorAction SilentlyContinue",
                    3L).toLowerCase(Locale.getDefault());
            if (result.contains("container")) {
                foundedVirtual = Virtual.DOCKER;
            } else {
                result = CmdUtils.cmd(getPowershell() + " (Get-ItemProperty \"HKLM:\\SYSTEM\\CurrentControlSet\\Control\").ContainerType -ne $null",
                        3L).toLowerCase(Locale.getDefault());
                if (result.contains("true")) {
                    foundedVirtual = Virtual.DOCKER;
                }
            }

        }
        return foundedVirtual;
    }

    private static Virtual getLinuxVirtual() {
        Virtual foundedVirtual = Virtual.NONE;
        String[] cmdParts = new String[]{BIN_SH, "-c", "dmesg |grep -m1 -i -e virtualbox -e vmware"};
        String result = CmdUtils.cmd(cmdParts, 3L).toLowerCase(Locale.getDefault());
        if (result.contains("virtualbox")) {
            foundedVirtual = Virtual.VIRTUAL_BOX;
        } else if (result.contains("vmware")) {
            foundedVirtual = Virtual.VMWARE;
        }

        if (foundedVirtual == Virtual.NONE) {
            // The same array is reused with only the shell command replaced; a docker entry in PID
            // 1's cgroup marks a container.
            cmdParts[2] = "cat /proc/1/cgroup|grep -m1 -i docker";

            result = CmdUtils.cmd(cmdParts, 3L).toLowerCase(Locale.getDefault());
            if (result.contains("docker")) {
                foundedVirtual = Virtual.DOCKER;
            }
        }
        return foundedVirtual;
    }

    private static String getBootTime() {
        if (isWindows()) {
            String bootTime = CommonUtils.lastString(CmdUtils.cmd(getPowershell()
                    + " (Get-WmiObject -Class Win32_OperatingSystem).LastBootUpTime", 3L));
            if (!CommonUtils.isEmpty(bootTime)) {
                // Drop the fractional seconds part of the WMI timestamp
                Matcher matcher = WIN_TIME.matcher(bootTime);
                if (matcher.find()) {
                    // For "<14 digits>.123456+000", group 2 is ".123456", so the result is "<14
                    // digits>+000".
                    return bootTime.replace(matcher.group(2), "");
                }

            }

            return bootTime;
        } else {
            // The modification time of PID 1's /proc directory is used as the boot time.
            return CmdUtils.cmd(new String[]{BIN_SH, "-c", "date -r /proc/1"}, 3L);
        }
    }

    private static String getPowershell() {
        if (CommonUtils.isEmpty(powershell)) {
            // If "powershell" answers with its version table, the bare command name is used.
            // Otherwise both known paths are checked in list order and the last one that exists
            // wins. "powershell.exe" is the final fallback.
            String result = CmdUtils.cmd("powershell -Command $PSVersionTable", 3L);

            if (result.contains("PSVersion")) {
                powershell = "powershell";
            } else {
                List<String> names = List.of("C:\\Windows\\SysWOW64\\WindowsPowerShell\\v1.0\\powershell.exe",
                        "C:\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe");
                for (String name : names) {
                    if (Paths.get(name).toFile().exists()) {
                        powershell = name;
                    }
                }
            }

            if (CommonUtils.isEmpty(powershell)) {
                powershell = "powershell.exe";
            }
        }

        return powershell;
    }
}
