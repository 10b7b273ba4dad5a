package cn.belnovia.model.index;

/**
 * 区域消息详情（RobotMessageDetailRes.msgInfo）
 * No caller reads its fields.
 */
public class MsgInfo {
}
