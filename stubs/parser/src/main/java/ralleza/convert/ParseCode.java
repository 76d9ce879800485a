/*
 * Stand-in for the office parser's result codes (ralleza.convert.ParseCode); not the real parser.
 */
package ralleza.convert;

public enum ParseCode {
    UNKOWN(1000, "Unknown", "The packet gave no document"),
    BAD_PACKET(1001, "Bad packet", "The packet is not a readable zip"),
    NO_FILE_ROOT(1002, "No FileRoot", "The packet holds no FileRoot document"),
    FILE_NOT_FOUND(1003, "File not found", "A component file cannot be found");

    private final int code;
    private final String summary, detail;

    ParseCode(int code, String summary, String detail) {
        this.code = code;
        this.summary = summary;
        this.detail = detail;
    }

    public int code() {
        return code;
    }

    public String summary() {
        return summary;
    }

    public String detail() {
        return detail;
    }
}
