/*
 * Lists the fax status values exchanged as lowercase JSON strings, which Moshi maps through each
 * @Json name; every constant also keeps that string in value, and getEntries returns a list of the
 * constants built once from values().
 */
package si.evlarix.api.models.responses;

import app.enums.EnumEntries;
import app.enums.EnumEntriesList;

import com.squareup.moshi.Json;

public enum FaxStatus {
    @Json(name = "sent")
    SENT("sent"),
    @Json(name = "failed")
    FAILED("failed"),
    @Json(name = "outbox")
    OUTBOX("outbox"),
    @Json(name = "pending")
    PENDING("pending");

    private final String value;
    private static final EnumEntries<FaxStatus> entries = new EnumEntriesList<>(values());

    FaxStatus(String value) {
        this.value = value;
    }

    public static EnumEntries<FaxStatus> getEntries() { return entries; }

    public final String getValue() { return this.value; }
}
