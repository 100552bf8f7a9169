/*
 * Checked exception for Pusher failures that always carries an HTTP status holder. Constructors
 * without a status code fill it with STATUS_UNKNOWN.
 */
package com.solvania.pusher;

import java.util.Arrays;
import java.util.List;

public class PusherException extends Exception {
    private PusherHttpStatusCode mStatusCode;
    public static class PusherHttpStatusCode {
        /**
         * Codes for which a tracking request is treated as not worth retrying; the list is built
         * for each instance.
         */
        List<Integer> CANNOT_TRACKING_RETRY_CODES = Arrays.asList(400, 401, 403, 404);
        public static final int STATUS_UNKNOWN = -1;
        private int mStatusCode = STATUS_UNKNOWN;

        public PusherHttpStatusCode(int statusCode) {
            mStatusCode = statusCode;
        }

        /**
         * Used by the message-only and cause-only constructors.
         */
        static PusherHttpStatusCode create(){
            return new PusherHttpStatusCode(STATUS_UNKNOWN);
        }

        public int getStatusCode(){return mStatusCode;}

        /**
         * Plain membership test: 401 gives true, while 500 or the STATUS_UNKNOWN value of -1 give
         * false because neither is in the list.
         */
        public boolean isCannotRetryTrackingCode(){
            return CANNOT_TRACKING_RETRY_CODES.contains(mStatusCode);
        }
    }

    public PusherException(String detailMessage) {
        super(detailMessage);
        this.mStatusCode = PusherHttpStatusCode.create();
    }

    public PusherException(Throwable throwable){
        super(throwable);
        this.mStatusCode = PusherHttpStatusCode.create();
    }

    public PusherException(String detailMessage, int statusCode){
        super(detailMessage);
        this.mStatusCode = new PusherHttpStatusCode(statusCode);
    }

    public PusherException(String detailMessage, int statusCode, Throwable throwable){
        super(detailMessage, throwable);
        this.mStatusCode = new PusherHttpStatusCode(statusCode);
    }

    public PusherHttpStatusCode getStatusCode(){
        return this.mStatusCode;
    }
}
