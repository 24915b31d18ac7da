/* LLing door SDK (no registry serves it): a door key that cannot be read. */
package com.izhihuicheng.api.lling.exception;

public class LLingKeyException extends RuntimeException {
    public LLingKeyException(String message) {
        super(message);
    }
}
