package cn.belnovia;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * android-async-http 1.4.4 holds a response handler only weakly while its answer waits for the main
 * looper, so a garbage collection in between loses the answer. The tests keep each handler made
 * during a test, so no answer depends on when the collector runs (robolectric.properties).
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeptResponseHandlers {

	static final List<Object> kept = Collections.synchronizedList(new ArrayList<Object>());

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		kept.add(real);
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}
}
