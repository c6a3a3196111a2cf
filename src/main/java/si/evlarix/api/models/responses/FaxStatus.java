package si.evlarix.api.models.responses;

import c7.f_2;

import app.enums.a_2;

import w6.j_2;

public enum FaxStatus {
    /**
     * Each annotation name equals the constant's value string; keep the two equal when adding a
     * status.
     */
    @j_2(name = "sent")
    SENT("sent"),
    @j_2(name = "failed")
    FAILED("failed"),
    @j_2(name = "outbox")
    OUTBOX("outbox"),
    @j_2(name = "pending")
    PENDING("pending");

    private final String value;
    /**
     * Built once from values(), in declaration order.
     */
    private static final a_2<FaxStatus> entries = f_2.t(values());

    FaxStatus(String value) {
        this.value = value;
    }

    public static a_2<FaxStatus> getEntries() { return entries; }

    public final String getValue() { return this.value; }
}
