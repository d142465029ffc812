/*
 * Holds one int resource id, assigned once in the static initializer.
 */
package app.res;

public final class ResourceIds {

    public static final int layoutId;

    static {
        layoutId = 2130903409;
    }
}
