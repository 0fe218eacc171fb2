package com.brilarix.buzhai.fragment;

import com.easemob.easeui.ui.EaseConversationListFragment;

/**
 * 私聊 tab of HomeActivity: the Easemob conversation list with the 通讯录 row on top. HomeActivity
 * sets the click listener (a conversation opens ChatActivity, 通讯录 opens ContactsActivity) and
 * calls refresh when messages come.
 */
public class ConversationListFragment extends EaseConversationListFragment {
}
