/*
 * Describes a player's role and the zone it belongs to as six string fields. Levels are kept as
 * text, so any numeric comparison has to parse them first.
 */
package com.velriria.sdk.data.model;

public class RoleModel {
	private String roleId;
	private String roleLevel;
	private String roleName;
	private String roleVipLevel;
	private String zoneId;
	private String zoneName;
	
	/**
	 * Leaves all six fields null until the setters are called.
	 */
	public RoleModel(){
		
	}
	/**
	 * Parameters come in the order id, name, zone id, zone name, level, VIP level, which differs
	 * from the field declaration order, so positional callers must follow this list.
	 */
	public RoleModel(String roleId,String roleName,String zoneId,String zoneName,String roleLevel,String roleVipLevel) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.roleLevel = roleLevel;
		this.roleVipLevel = roleVipLevel;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getRoleLevel() {
		return roleLevel;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getRoleVipLevel() {
		return roleVipLevel;
	}
	public String getZoneId() {
		return zoneId;
	}
	
	public String getZoneName() {
		return zoneName;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public void setRoleVipLevel(String roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}
	
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	
}
