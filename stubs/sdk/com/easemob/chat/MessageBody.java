// Stand-in for the Easemob chat SDK's MessageBody: the common type of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
