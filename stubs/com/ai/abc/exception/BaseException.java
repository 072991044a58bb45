// Stand-in for the outside framework's BaseException, which no registry serves: only the
// constructor that this project calls.
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }
}
