package cn.belnovia.model.index;

/**
 * 消息列表项（RE_ReplyList.msgList）
 * No caller reads its fields.
 */
public class ItemMsg {
}
