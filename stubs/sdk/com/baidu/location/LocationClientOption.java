// Stand-in for the Baidu location SDK's LocationClientOption: the request settings. The stand-in
// uses only the GPS switch (GPS fix first, then the network one).
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disableCache) {
	}
}
