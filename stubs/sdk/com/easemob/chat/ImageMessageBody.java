// Stand-in for the Easemob chat SDK's ImageMessageBody: a picture message's local file and, once
// uploaded, its remote address.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;

	public ImageMessageBody(File imageFile) {
		this.localUrl = imageFile == null ? null : imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
