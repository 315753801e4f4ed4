/*
 * Part of the Agora RTM replacement (in-process messaging, see RtmClient): a text message.
 */
package io.agora.rtm;

public class RtmMessage {
    private String text;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
