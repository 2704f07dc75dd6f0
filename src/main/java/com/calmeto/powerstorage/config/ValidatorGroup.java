/*
 * Base for validators that keep a list of further validators; setNext appends to that list.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;
import java.util.List;

public abstract class ValidatorGroup implements Validator {
    private ArrayList<Validator> validators;

    public List<Validator> getValidators() {
        return this.validators;
    }

    @Override
    public void setNext(Validator validator) {
        // The list is created on the first setNext call, so getValidators returns null before
        // then.
        if (this.validators == null) {
            this.validators = new ArrayList<>(2);
        }
        this.validators.add(validator);
    }
}
