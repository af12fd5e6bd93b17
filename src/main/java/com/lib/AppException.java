/*
 * Unchecked exception with no fields of its own; both constructors hand off to RuntimeException,
 * one of them with a message.
 */
package com.lib;

public final class AppException extends RuntimeException {

    private static final long serialVersionUID = 3438581429537811289L;

    public AppException()
    {
    }

    public AppException(String s)
    {
        super(s);
    }
}
