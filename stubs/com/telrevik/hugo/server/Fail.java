package com.telrevik.hugo.server;

/** An HTTP error answer of the stand-in backend. */
class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;

    Fail(int status, String message) {
        super(message);
        this.status = status;
    }
}
