/*
 * Carries the outcome of one remote trigger: the remote, an optional error, a message, a response
 * code and a remote type. Instances come only from Builder, whose build() writes the current
 * message and exception to the remote's log. The setters stay public, so strategies keep changing
 * a result after it is built, and those later changes never reach that log line.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

public class RemoteTriggerResult {

    /**
     * Stays 0 unless a strategy calls setResponseCode.
     */
    private int mResponseCode;
    public Throwable mError;

    public RemoteStrategy.RemoteType mRemoteType;
    public String mMessage;
    public Remote mRemote;

    private RemoteTriggerResult(Remote remote){
        mRemote = remote;
    }


    public void setException(Throwable throwable){
        mError = throwable;
    }

    public void setMessage(String message){
        mMessage = message;
    }

    public String getMessage(){
        return mMessage;
    }

    public RemoteStrategy.RemoteType getType(){
        return mRemoteType;
    }

    /**
     * Only the error decides the outcome, so an error-free result with any response code or
     * message reads as RESULT_OK.
     */
    public Result getResult(){
        if( mError != null ){
            return Result.RESULT_EXCEPTION;
        }

        return Result.RESULT_OK;
    }

    public void setResponseCode(int code){
        mResponseCode = code;
    }

    public int getResponseCode(){
        return mResponseCode;
    }

    public Throwable getException(){
        return mError;
    }

    public Remote getRemote() {
        return mRemote;
    }

    public static class Builder {
        private RemoteTriggerResult mInstance;

        public Builder(Remote remote) {
            mInstance = new RemoteTriggerResult(remote);
        }

        public Builder setException(Throwable throwable){
            mInstance.setException(throwable);

            return this;
        }

        public Builder setMessage(String message){
            mInstance.setMessage(message);
            return this;
        }

        public Builder setType(RemoteStrategy.RemoteType type){
            mInstance.mRemoteType = type;
            return this;
        }

        /**
         * An exception is logged through its toString(); with none, the exception part of the log
         * line is empty.
         */
        public RemoteTriggerResult build(){

            String message = "";
            if( mInstance.getException() != null ){
                message = mInstance.getException().toString();
            }

            mInstance.getRemote().log("Message: " + mInstance.getMessage() + " Exception: " + message);

            return mInstance;
        }

    }

    public enum Result {
        RESULT_OK,
        RESULT_EXCEPTION,
    }
}
