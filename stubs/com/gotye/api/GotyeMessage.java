/*
 * Stand-in for the IM SDK's message (the real SDK can't be had here). Receiver type 2 is a group,
 * 0 a user.
 */
package com.gotye.api;

public class GotyeMessage {
	private final GotyeChatTarget sender;
	private final GotyeChatTarget receiver;

	public GotyeMessage(GotyeChatTarget sender, GotyeChatTarget receiver) {
		this.sender = sender;
		this.receiver = receiver;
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
}
