package com.renvovan.rainbowchat.logic.alarm;

/**
 * Alarm kind codes. Each value must stay distinct, and 3 is unused.
 */
public interface AlarmType {
    int undefine = 0;// [保留]
    int addFriendRequest = 1; //收到好友请求
    int addFriendBeReject = 2; //添加好友：对方拒绝
    int reviceMessage = 4; // 收到一条[普通(即非阅后即焚)]办聊天消息
    int reviceMessageSecret = 5; // 收到一条阅后即焚聊天消息
    int systemDevTeam = 6; // 通知栏发消息测试：发给「系统消息-开发者团队」的消息
    int systemQNA = 7; // 通知栏发消息测试：发给「系统消息-1对1会话测试」的消息
    int tempChatMessage = 8; //临时会话
    int groupChatMessage = 9; //群会话
}
