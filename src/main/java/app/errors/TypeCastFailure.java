/*
 * A ClassCastException subtype that carries only a caller-supplied message.
 */
package app.errors;

public final class TypeCastFailure extends ClassCastException {
    public TypeCastFailure(String message) {
        super(message);
    }
}
