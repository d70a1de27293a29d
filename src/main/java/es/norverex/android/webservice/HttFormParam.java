package es.norverex.android.webservice;

/**
 * One name and value of a form-encoded body, in the order they were added.
 */
public class HttFormParam {

    /**
     * Fixed at construction. Nothing checks for null, empty or repeated names.
     */
    private final String _name;
    private final String _value;

    public HttFormParam(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
