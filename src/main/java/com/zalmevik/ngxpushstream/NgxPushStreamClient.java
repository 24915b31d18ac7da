package com.zalmevik.ngxpushstream;

public interface NgxPushStreamClient {
	void registerCallBack(NgxPushCallback msgcallback);

	/** Blocks until the subscription ends, which it does by throwing. */
	void subscribe(PushMessageParams params) throws Exception;

	void destroy();
}
