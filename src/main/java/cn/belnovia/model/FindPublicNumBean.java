/*
 * Holds one public-account entry from a server response, with every field kept as a raw string
 * alongside the CommonResponse data.
 */
package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

public class FindPublicNumBean extends CommonResponse {
	public String id;
	public String belnoviaNo;
	public String name;
	public String type;
	public String headImage;
	public String distance;
	public String path;
	public String explanation;
	public String isFocus;
}
