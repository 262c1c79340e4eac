/*
 * Final subclass of ApiException that passes its Status straight up, so its message is the same
 * code-and-text string.
 */
package support.api;

import com.google.android.gms.common.api.Status;

public final class StatusException extends ApiException {

    public StatusException(Status status) {
        super(status);
    }
}
