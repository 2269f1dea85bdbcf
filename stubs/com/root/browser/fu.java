// Stand-in for com.root.browser.fu, a user id with its name, as the owner and group choices list
// them; ordered by name.
package com.root.browser;

public class fu implements Comparable<fu> {
	public final int uid;
	public final String name;

	public fu(int uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	@Override
	public int compareTo(fu other) {
		return name.compareTo(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
