package hz.webapi;

/**
 * Callbacks of a web API call: onStart before the request, then onSuccess or onFail on the thread
 * that created the API object, then onFinish.
 */
public interface WebAPIListener {

	void onStart();

	void onSuccess(String result);

	void onFail(int code, String msg);

	void onFinish();
}
