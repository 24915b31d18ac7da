package hz.webapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.smartwebapi.SmartBaseWebAPI;

/**
 * The web API base of the app's other requests: the same contract as SmartBaseWebAPI (getURL,
 * getParams, analysisOutput, doHttpGet/doHttpPost), so it is that class.
 */
public abstract class WebAPI extends SmartBaseWebAPI {

	public WebAPI(Context context) {
		super(context);
	}
}
