/*
 * Abstract action bound to the key button view passed at construction; subclasses decide whether
 * it can run and what running it does.
 */
package com.lib;

public abstract class BaseAction {
    public final KeyButtonView owner;

    public abstract boolean canExecute();

    public abstract void execute();

    public BaseAction(KeyButtonView keyButtonView) {
        this.owner = keyButtonView;
    }
}
