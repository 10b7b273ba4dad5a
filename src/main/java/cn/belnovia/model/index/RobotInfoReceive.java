package cn.belnovia.model.index;

/**
 * 收到的区域消息（RobotRecevieMsgRes.msgList）
 * No caller reads its fields.
 */
public class RobotInfoReceive {
}
