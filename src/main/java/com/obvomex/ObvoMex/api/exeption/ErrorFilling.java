package com.obvomex.ObvoMex.api.exeption;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by the request builders when fields of a form are missing or invalid.
 */
public class ErrorFilling extends Exception {
    private final List<InvalidData> errors;

    public ErrorFilling(List<InvalidData> errors) {
        super(errors.isEmpty() ? "invalid form" : String.valueOf(errors.get(0).getMessage()));
        this.errors = new ArrayList<>(errors);
    }

    public List<InvalidData> getErrors() {
        return errors;
    }
}
