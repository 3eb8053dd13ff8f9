// Stand-in for UMP's FormError. Nothing fails here, so none is ever made; listeners receive null.
package com.google.android.ump;

public final class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
