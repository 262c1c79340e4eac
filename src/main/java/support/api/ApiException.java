/*
 * Turns a Status into a checked exception whose message is the status's b value, then ": ", then
 * its c value.
 */
package support.api;

import com.google.android.gms.common.api.Status;

/**
 * Base exception type for API errors.
 */
public class ApiException extends Exception {

    /**
     * Creates an {@code ApiException} from the given status.
     */
    public ApiException(Status status) {
        super(buildMessage(status));
    }

    private static String buildMessage(Status status) {
        int statusCode = status.b;
        String statusMessage = status.c;
        // A null c becomes empty text: code 13 with no text gives "13: ", and with "x" gives "13:
        // x" in a builder sized 2+2+1=5.
        if (statusMessage == null) {
            statusMessage = "";
        }
        // Calculate the exact length so that the StringBuilder has no need to resize the char array.
        return new StringBuilder(2 + String.valueOf(statusCode).length() + statusMessage.length())
                .append(statusCode)
                .append(": ")
                .append(statusMessage)
                .toString();
    }
}
