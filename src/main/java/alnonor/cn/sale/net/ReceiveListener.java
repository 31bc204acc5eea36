/*
 * Callback for a typed result with a Bundle, or a failure code and text.
 */
package alnonor.cn.sale.net;

import android.os.Bundle;

public interface ReceiveListener<T> {
	
	public void onReceive(T object,Bundle bundle);
	
	public void onReceiveFailed(int statusCode,String content);
	
}
