/*
 * Builds a shell command template that converts HTML to PDF, with {html} and {pdf} placeholders
 * for the caller to fill in. getHtmlToPdfCmd chooses the Windows or Linux variant from the os.name
 * property. Each variant first uses an explicitly configured executable file, then checks for
 * WeasyPrint by running it, then looks for wkhtmltopdf in the configured directory, the report
 * template directory and its parent. On Windows it also tries the standard Program Files
 * locations. An empty string means no converter was found; detection starts external processes
 * through CmdUtils.
 */
package com.ellerel.meddream.export.iso;

import com.ellerel.meddream.util.CmdUtils;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ProcessData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HtmlToPdf {

    private HtmlToPdf() {
        // static only
    }

    private static final Logger log = LoggerFactory.getLogger(HtmlToPdf.class);

    /**
     * Worked out once when the class loads.
     */
    private static final boolean WIN = System.getProperty("os.name").toLowerCase(Locale.getDefault()).contains("win");
    private static final String WKHTMLTOPDF_EXE = "wkhtmltopdf.exe";
    private static final String WKHTMLTOPDF = "wkhtmltopdf";
    /**
     * The spaces on both sides let it sit directly between the executable and the placeholders;
     * local file access lets wkhtmltopdf load files referenced by the HTML.
     */
    private static final String WKHTMLTOPDF_OPTIONS = " --enable-local-file-access --disable-smart-shrinking ";

    private static final String IN_OUT_LINUX = "{html} {pdf}";
    /**
     * Quoted so that paths with spaces stay single arguments under cmd.exe.
     */
    private static final String IN_OUT_WIN = "\"{html}\" \"{pdf}\"";

    /**
     * Null or empty input gives false without touching the file system.
     */
    private static boolean isDir(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            Path item = Paths.get(filePath);
            return PathUtils.existPath(item) && Files.isDirectory(item);
        }
        return false;
    }

    private static boolean isFile(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            Path item = Paths.get(filePath);
            return PathUtils.existPath(item) && !Files.isDirectory(item);
        }
        return false;
    }

    public static String getHtmlToPdfCmd(String htmlToPdfPath, Path reportTemplateDir) {
        return WIN ? getHtmlToPdfCmdWin(htmlToPdfPath, reportTemplateDir) : getHtmlToPdfCmdLinux(htmlToPdfPath, reportTemplateDir);
    }

    /**
     * For example, a configured file C:\tools\wkhtmltopdf.exe gives "C:\tools\wkhtmltopdf.exe"
     * followed by the options and the quoted placeholders; a file with another ending is run
     * through CMD /c.
     */
    public static String getHtmlToPdfCmdWin(String htmlToPdfPath, Path reportTemplateDir) {
        if (isFile(htmlToPdfPath)) {
            if (endsWith(htmlToPdfPath, WKHTMLTOPDF_EXE)) {
                return addQuotation(htmlToPdfPath) + WKHTMLTOPDF_OPTIONS + IN_OUT_WIN;
            } else if (endsWith(htmlToPdfPath, ".exe") || endsWith(htmlToPdfPath, ".bat")) {
                return addQuotation(htmlToPdfPath) + " " + IN_OUT_WIN;
            }
            return wrapCmd(addQuotation(htmlToPdfPath) + " " + IN_OUT_WIN);
        }
        String pyName = getInstalledWeasyPrint();
        if (!pyName.isEmpty()) {
            // WeasyPrint runs as a Python module through the first interpreter name that answered.
            return wrapCmd(pyName + " -m weasyprint " + IN_OUT_WIN);
        }
        Path wkhtmltopdf = getInstalledWinWkhtmltopdf(htmlToPdfPath, reportTemplateDir);
        if (wkhtmltopdf != null) {
            return addQuotation(wkhtmltopdf.toString()) + WKHTMLTOPDF_OPTIONS + IN_OUT_WIN;
        }
        return "";
    }

    public static String getHtmlToPdfCmdLinux(String htmlToPdfPath, Path reportTemplateDir) {
        if (isFile(htmlToPdfPath)) {
            // The suffix check ignores case, so a configured path ending in WKHTMLTOPDF also gets
            // the wkhtmltopdf options.
            if (endsWith(htmlToPdfPath, WKHTMLTOPDF)) {
                return htmlToPdfPath + WKHTMLTOPDF_OPTIONS + IN_OUT_LINUX;
            }
            return htmlToPdfPath + " " + IN_OUT_LINUX;
        }
        // Detects weasyprint on the PATH by the start of its version output.
        if (installed("weasyprint --version", "WeasyPrint version")) {
            return "weasyprint " + IN_OUT_LINUX;
        }
        String htmlToPdfItem = getInstalledLinuxWkhtmltopdf(htmlToPdfPath, reportTemplateDir);
        if (!htmlToPdfItem.isEmpty()) {
            return htmlToPdfItem + WKHTMLTOPDF_OPTIONS + IN_OUT_LINUX;
        }
        return "";
    }

    /**
     * Runs the command through ProcessData with a limit of 10 and accepts it when standard output
     * begins with the expected prefix; a command that fails or prints nothing gives false.
     */
    private static boolean installed(String command, String result) {
        ProcessData data = new ProcessData(10L);
        data.addCmd(command);
        CmdUtils.cmd(data);
        log.debug("CMD:{}", data);
        return data.getStdOut().startsWith(result);
    }

    private static String getInstalledWeasyPrint() {
        // Tried in this order, and the first that reports a WeasyPrint version wins.
        List<String> pyNames = Arrays.asList("py", "python", "python3");
        for (String name : pyNames) {
            if (installed(wrapCmd(name + " -m weasyprint --version"), "WeasyPrint version"))
                return name;
        }
        return "";
    }

    private static boolean endsWith(String htmlToPdfPath, String ends) {
        // Only the path is lowercased, so the suffix passed in must already be lowercase.
        return htmlToPdfPath.toLowerCase(Locale.getDefault()).endsWith(ends);
    }

    /**
     * Candidates are checked in the order added: configured directory (bin first), report template
     * directory, its parent, then the two Program Files locations; the first existing one wins, or
     * null.
     */
    private static Path getInstalledWinWkhtmltopdf(String htmlToPdfPath, Path reportTemplateDir) {
        List<Path> possiblePaths = new ArrayList<>();
        if (isDir(htmlToPdfPath)) {
            Path item = Paths.get(htmlToPdfPath);
            possiblePaths.add(item.resolve("bin").resolve(WKHTMLTOPDF_EXE));
            possiblePaths.add(item.resolve(WKHTMLTOPDF_EXE));
        }
        if (PathUtils.existPath(reportTemplateDir)) {
            possiblePaths.add(reportTemplateDir.resolve("bin").resolve(WKHTMLTOPDF_EXE));
            possiblePaths.add(reportTemplateDir.resolve(WKHTMLTOPDF_EXE));
            Path reportParent = reportTemplateDir.getParent();
            if (PathUtils.existPath(reportParent)) {
                possiblePaths.add(reportParent.resolve("bin").resolve(WKHTMLTOPDF_EXE));
                possiblePaths.add(reportParent.resolve(WKHTMLTOPDF_EXE));
            }
        }
        possiblePaths.add(Paths.get("C:\\Program Files\\wkhtmltopdf\\bin\\" + WKHTMLTOPDF_EXE));
        possiblePaths.add(Paths.get("C:\\Program Files (x86)\\wkhtmltopdf\\bin\\" + WKHTMLTOPDF_EXE));

        return possiblePaths.stream()
                .filter(PathUtils::existPath)
                .findFirst()
                .orElse(null);
    }

    /**
     * The bare name comes first, so a wkhtmltopdf on the PATH wins over one in the configured
     * directory; each candidate is run with -V and accepted when its output starts with
     * "wkhtmltopdf ".
     */
    private static String getInstalledLinuxWkhtmltopdf(String htmlToPdfPath, Path reportTemplateDir) {
        List<String> possiblePaths = new ArrayList<>();
        possiblePaths.add(WKHTMLTOPDF);
        if (isDir(htmlToPdfPath)) {
            possiblePaths.add(Paths.get(htmlToPdfPath).resolve(WKHTMLTOPDF).toString());
        }
        if (PathUtils.existPath(reportTemplateDir)) {
            possiblePaths.add(reportTemplateDir.resolve(WKHTMLTOPDF).toString());
            Path reportParent = reportTemplateDir.getParent();
            if (PathUtils.existPath(reportParent)) {
                possiblePaths.add(reportParent.resolve(WKHTMLTOPDF).toString());
            }
        }
        return possiblePaths.stream()
                .filter(item -> installed(item + " -V", WKHTMLTOPDF + " "))
                .findFirst()
                .orElse("");
    }

    private static String wrapCmd(String cmd) {
        // The whole command is wrapped in one pair of quotes so cmd.exe keeps the inner quoted
        // arguments intact.
        return "CMD /c \"" + cmd + "\"";
    }

    private static String addQuotation(String value) {
        return "\"" + value + "\"";
    }
}
