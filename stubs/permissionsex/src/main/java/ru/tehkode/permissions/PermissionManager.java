// Stand-in for PermissionsEx: the users of permissions.yml, e.g. users: { A: { prefix: '&c(Admin) ' } }.
package ru.tehkode.permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class PermissionManager {

	private final FileConfiguration permissions;

	public PermissionManager(FileConfiguration permissions) {
		this.permissions = permissions;
	}

	public List<PermissionUser> getUsers() {
		List<PermissionUser> users = new ArrayList<>();
		Object section = permissions.get("users");
		if (section instanceof Map) {
			for (Object name : ((Map<?, ?>) section).keySet()) {
				users.add(getUser(String.valueOf(name)));
			}
		}
		return users;
	}

	/** Any name is a user; one that the file does not give a prefix has "". */
	public PermissionUser getUser(String name) {
		String prefix = permissions.getString("users." + name + ".prefix");
		return new PermissionUser(prefix == null ? "" : prefix);
	}
}
