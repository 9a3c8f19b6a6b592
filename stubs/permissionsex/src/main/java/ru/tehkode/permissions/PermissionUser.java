// Stand-in for PermissionsEx: a user and the prefix put before their name.
package ru.tehkode.permissions;

public class PermissionUser {

	private final String prefix;

	public PermissionUser(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
