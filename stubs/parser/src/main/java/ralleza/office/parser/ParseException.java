/*
 * Stand-in for the office parser's failure (ralleza.office.parser.ParseException); not the real parser.
 */
package ralleza.office.parser;

import ralleza.convert.ParseCode;

@SuppressWarnings("serial")
public class ParseException extends Exception {

    private final ParseCode code;

    public ParseException(ParseCode code) {
        this(code, null);
    }

    public ParseException(ParseCode code, String what) {
        super(what == null ? code.detail() : code.detail() + ": " + what);
        this.code = code;
    }

    public int getCode() {
        return code.code();
    }

    public ParseCode getParseCode() {
        return code;
    }
}
