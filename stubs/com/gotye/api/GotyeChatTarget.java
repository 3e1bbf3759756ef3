/*
 * Stand-in for the IM SDK's chat target (the real SDK can't be had here): a user or a group that
 * a message is sent to or comes from.
 */
package com.gotye.api;

public class GotyeChatTarget {
	private final String name;

	public GotyeChatTarget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The same user or group, whichever object stands for it. */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((GotyeChatTarget) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
