/*
 * Mutable holder for one string value with a getter and a setter. The value starts as null.
 */
package login;

/**
 * StringHolder
 */
public final class StringHolder {
    public String value;

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
