/*
 * An unchecked exception for business errors; each constructor passes straight to
 * RuntimeException.
 */
package org.selnoto.common.domain;

/**
 * 业务异常，调用方无需声明捕获
 *
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
