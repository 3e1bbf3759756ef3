/* Stand-in for the IM SDK's group (the real SDK can't be had here). */
package com.gotye.api;

public class GotyeGroup extends GotyeChatTarget {
	private final long groupID;

	public GotyeGroup(long groupID, String name) {
		super(name);
		this.groupID = groupID;
	}

	public long getGroupID() {
		return groupID;
	}
}
