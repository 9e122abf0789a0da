package com.alsara.msn;

/**
 * MsnListener provides events of Msn.
 */
public interface MsnListener {
	/**
	 * 登录成功
	 */
	void onLoginSucceed(String uid);

	/**
	 * 登录失败
	 */
	void onLoginFailed(int reason);

	/**
	 * 连接断开
	 */
	void onDisconnected();

	/**
	 * 组信息
	 */
	void onExistingGroup(ContactGroup group);

	/**
	 * Indicates a contact is online.
	 */
	void onContactOnline(MsnContact contact);

	/**
	 * Called when a contact is offline.
	 */
	void onContactOffline(String passportId);

	/**
	 * 已经是好友
	 */
	void onContactAlreadyOnline(MsnContact contact);

	/**
	 * 接受好友
	 */
	void onContactListAdd(MsnContact contact);

	/**
	 * 一个会话启动。即指定一个账号打开了聊天窗口
	 */
	void onSessionStarted(SwitchboardServer server);

	/**
	 * Called when a switchboard session ends; pairs with onSessionStarted for the same server.
	 */
	void onSessionStopped(SwitchboardServer server);

	/**
	 * 通知switchboard server(会话)已经筹建完毕,可以正式聊天了<br>
	 */
	void onContactJoinedSession(SwitchboardServer server, MsnContact contact);

	/**
	 * 通知某人离开switchboard server
	 */
	void onContactLeftSession(SwitchboardServer server, String passportId);

	/**
	 * 提示某人正在发信息
	 */
	void onContactTyping(SwitchboardServer server, MsnContact contact,
			String nickname);

	/**
	 * 通知有即时消息到达<br>
	 * Indicates an instant message received from a contact.
	 */
	void onInstantMessage(SwitchboardServer server, MsnContact contact,
			MimeMessage msg);

	/**
	 * Called when a nudge is received from a contact.
	 */
	void onContactNudge(MsnContact contact);

	/**
	 * Called when a contact wants to add me to his/her contact list.
	 */
	void onContactAddedMe(MsnContact contact);

	/**
	 * Called when a contact removes me from his/her contact list.
	 */
	void onContactRemovedMe(MsnContact contact);

	/**
	 * 用户列表已满
	 */
	void onContactListFull();

	/**
	 * Indicates that the display name of a contact changed.
	 */
	void onContactRenamed(MsnContact contact);
}
