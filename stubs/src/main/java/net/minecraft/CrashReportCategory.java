// Stand-in for Minecraft 1.19.2's net.minecraft.CrashReportCategory: adds named details to its report.
package net.minecraft;

public class CrashReportCategory {
    private final StringBuilder details;

    CrashReportCategory(StringBuilder details) {
        this.details = details;
    }

    public CrashReportCategory m_128159_(String name, Object value) {
        details.append("\n\t").append(name).append(": ").append(value);
        return this;
    }
}
