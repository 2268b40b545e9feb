// Stand-in for Minecraft 1.19.2's net.minecraft.CrashReport: a title, the cause and the details its categories collect.
package net.minecraft;

public class CrashReport {
    final String title;
    final Throwable exception;
    final StringBuilder details = new StringBuilder();

    private CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    public static CrashReport m_127521_(Throwable exception, String title) {
        return new CrashReport(title, exception);
    }

    public CrashReportCategory m_127514_(String name) {
        details.append("\n-- ").append(name).append(" --");
        return new CrashReportCategory(details);
    }
}
