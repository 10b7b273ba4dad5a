package cn.belnovia.model.index;

/**
 * 消息（RE_MessageList.msgList, App.arrMsgs）
 * No caller reads its fields.
 */
public class MessageInfo {
}
