/*
 * Package-private pairing of chat message records with supply/need entries, with no accessors.
 */
package cn.belnovia.model.market;

import java.util.List;

public class MarketTopicAndChat{

	List<ChatMsgRecord> chatMsgRecordList;
	List<SupplyNeed> supplyNeedList;
}
