/*
 * Unchecked exception that carries the required Component; getMessage rebuilds its text on every
 * call.
 */
package support.api;

import component.Component;

/**
 * {@link UnsupportedOperationException} that indicates that the required component is missing.
 */
public final class MissingComponentException extends UnsupportedOperationException {
    public final Component component;

    public MissingComponentException(Component requiredComponent) {
        component = requiredComponent;
    }

    /**
     * String.valueOf turns a null component into "Missing null" instead of throwing.
     */
    @Override
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(component));
    }
}
