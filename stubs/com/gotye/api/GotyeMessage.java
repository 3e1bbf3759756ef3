/*
 * Stand-in for the IM SDK's message (the real SDK can't be had here). Receiver type 2 is a group,
 * 0 a user.
 */
package com.gotye.api;

public class GotyeMessage {
	private final GotyeChatTarget sender;
	private final GotyeChatTarget receiver;
	private final String text;

	public GotyeMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String text) {
		this.sender = sender;
		this.receiver = receiver;
		this.text = text;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public int getReceiverType() {
		return receiver instanceof GotyeGroup ? 2 : 0;
	}

	public String getText() {
		return text;
	}
}
