package cn.belnovia;

import com.zenmerel.barcode.BarCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The barcode decoder is a native library that can't be had here: its loading is skipped. Use with
 * {@code @Config(shadows = NoNativeBarCode.class, instrumentedPackages = "com.zenmerel.barcode")}.
 */
@Implements(BarCode.class)
public class NoNativeBarCode {
	@Implementation
	protected static void __staticInitializer__() {
	}
}
