/*
 * Plain holder pairing a topic_id string with an hxId string, both package-visible and also
 * exposed through getters and setters.
 */
package cn.belnovia.model.market;

public class TopicUserId{
	String topic_id;

	public String getTopic_id()
	{
		return topic_id;
	}

	public void setTopic_id(String topic_id)
	{
		this.topic_id = topic_id;
	}
	
	String hxId;

	public String getHxId()
	{
		return hxId;
	}

	public void setHxId(String hxId)
	{
		this.hxId = hxId;
	}
}
