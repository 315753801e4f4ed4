/*
 * Part of the Agora RTM replacement (in-process messaging, see RtmClient): the answer to a call.
 */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
