// Stand-in for Minecraft 1.19.2's net.minecraft.ReportedException: carries a crash report, its details in the message.
package net.minecraft;

public class ReportedException extends RuntimeException {
    public ReportedException(CrashReport report) {
        super(report.title + report.details, report.exception);
    }
}
