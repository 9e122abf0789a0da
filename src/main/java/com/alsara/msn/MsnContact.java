/*
 * Mutable record for one contact, identified by a fixed passport id and holding presence and
 * profile values that other code fills in through setters. Apart from the defaults below, it has
 * no behaviour of its own.
 */
package com.alsara.msn;

import java.util.UUID;

public class MsnContact {

	/**
	 * Set only in the constructor; MsnMessenger uses it as the key in its contact maps.
	 */
	private final String passportId;

	private String displayName;

	private String personalMessage;

	/**
	 * uuid and group stay null until set.
	 */
	private UUID uuid;

	private UUID group;

	private String msnObj;

	private String displayPicture;

	/**
	 * Every contact starts with status "FLN" until setStatus replaces it.
	 */
	private String status = "FLN";

	private long clientVersion;

	private boolean blogUpdated = false;

	private boolean mobile = false;

	public MsnContact(String passportId) {
		this.passportId = passportId;
	}

	public String getPassportID() {
		return passportId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPersonalMessage() {
		return personalMessage;
	}

	public void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}

	public void setGroup(UUID group) {
		this.group = group;
	}

	public UUID getGroup() {
		return group;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public void setBlogUpdated(boolean updated) {
		this.blogUpdated = updated;
	}

	public boolean isBlogUpdated() {
		return blogUpdated;
	}

	/**
	 * The flag can only be set to true; no method clears it.
	 */
	public void setHasMobile() {
		this.mobile = true;
	}

	public boolean hasMobile() {
		return mobile;
	}

	/**
	 * @param msnObj
	 *            The msnObj to set.
	 */
	public void setMsnObj(String msnObj) {
		this.msnObj = msnObj;
	}

	/**
	 * @return Returns the msnObj.
	 */
	public String getMsnObj() {
		return msnObj;
	}

	/**
	 * @param status
	 *            The current contact status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * @param clientVersion
	 *            The clientVersion to set.
	 */
	public void setClientVersion(long clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * @return Returns the clientVersion.
	 */
	public long getClientVersion() {
		return clientVersion;
	}

	public void setDisplayPicture(String displayPicture) {
		this.displayPicture = displayPicture;
	}

	public String getDisplayPicture() {
		return displayPicture;
	}
}
