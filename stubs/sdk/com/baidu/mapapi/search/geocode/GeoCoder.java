// Stand-in for the Baidu map SDK's GeoCoder: hands a reverse lookup to android.location.Geocoder
// (with the context SDKInitializer kept) on a worker thread and gives the first address line, or
// RESULT_NOT_FOUND / NETWORK_ERROR, to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts the lookup; false when there is no position or no listener. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option.location == null || listener == null) {
			return false;
		}
		final OnGetGeoCoderResultListener target = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				SearchResult.ERRORNO error;
				String address = null;
				Context context = SDKInitializer.getContext();
				try {
					List<Address> found = context == null ? null : new Geocoder(context, Locale.CHINA)
							.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
						address = found.get(0).getAddressLine(0);
						error = SearchResult.ERRORNO.NO_ERROR;
					} else {
						error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				} catch (IOException e) {
					error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(error, address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						target.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}
}
