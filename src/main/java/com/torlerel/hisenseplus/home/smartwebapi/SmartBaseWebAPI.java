/*
 * Runs HTTP requests for subclasses and reports each outcome to a WebAPIListener on the thread
 * that built the object. doHttpPost or doHttpGet stores the listener, calls onStart, lets the
 * subclass fill the params map, and sends that map as a form body or query string to getURL
 * through one static OkHttpClient shared by all instances. The background callback passes the body
 * through preHandle and analysisOutput, and then sendMessage hands a code and text to the handler.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hz.webapi.WebAPIListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;

/**
 * HTTP连接器
 */
public abstract class SmartBaseWebAPI {
	public static final int SUCCESS = 200; // 成功
	public static final int ERROR_NETWORK = -1; // 网络不通
	public static final int ERROR_DATA = -2; // JSON解析错误
	public static final int ERROR_SERVER = -3; // 服务器数据错误
	public static final int ERROR_CUSTOM = -4; // 自定义错误
	public static final int ERROR_IO = -5; // 读取错误
	public static final int ERROR_XML = -6;
	private static final String TAG = "WebAPI";
	private static final int TEST_DELAY_TIME = 500;
	/**
	 * Filled by getParams before each request and kept between requests, so a reused object
	 * overwrites the same keys and refreshes values such as the timestamp.
	 */
	HashMap<String, Object> params = new HashMap<>();
	Context context;
	private WebAPIListener listener; // 监听器
	/**
	 * Seeded with the current time in milliseconds and incremented once per instance, so each
	 * object gets a distinct tag.
	 */
	private static final AtomicLong nextTag = new AtomicLong(new Date().getTime());
	private long callTag; // 回调标志
	private boolean canceled = false;
	private boolean debug = true;
	private boolean test = false;

	public Context getContext() {
		return context;
	}

	public SmartBaseWebAPI(Context context) {
		super();
		this.context = context;
		// The first instance creates the shared client with a 5-second connect timeout; later
		// instances reuse it unchanged.
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
		}
		// A number of its own tags every request from this object so cancel can find them.
		callTag = nextTag.incrementAndGet();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * 取消操作
	 */
	public void cancel() {
		// The flag drops results that arrive from now on, and cancelling by tag stops this
		// instance's calls on the shared client.
		canceled = true;
		mOkHttpClient.cancel(callTag);
	}

	/**
	 * 启动HTTP线程进行POST一个请求
	 *
	 * @param listener
	 */
	public final void doHttpPost(WebAPIListener listener) {
		this.listener = listener;
		doConnectInBackground("post");
	}

	/**
	 * 启动HTTP线程进行GET一个请求
	 *
	 * @param listener
	 */
	public final void doHttpGet(WebAPIListener listener) {
		this.listener = listener;
		doConnectInBackground("get");
	}

	/**
	 * 发起HTTP连接
	 */
	private void doConnectInBackground(String method) {
		if (listener != null) {
			listener.onStart();
		}
		// Subclass fields must be set before this point, because getParams reads them now, after
		// onStart has already run.
		getParams(params);
		canceled = false;
		if (method.equals("post") || method.equals("get")) {
			doHttpConnect(method);
		}
	}

	/**
	 * 发起HTTP请求
	 */
	private void doHttpConnect(String method) {
		String url = getURL();
		String params_string = "";
		log("开始访问：" + url);
		Request.Builder builder = new Request.Builder().tag(callTag);
		// 设置param参数
		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
		// Each entry goes into the form body and is also joined into params_string for GET;
		// entries a=1 and b=2 give "a=1&b=2", in HashMap order, which is not fixed.
		Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry entry = iterator.next();
			String key = entry.getKey().toString();
			// A null value throws NullPointerException here, so subclasses must put non-null
			// values.
			String value = entry.getValue().toString();
			formEncodingBuilder.add(key, value);
			params_string += key + "=" + value + (iterator.hasNext() ? "&" : "");
			log("参数：" + key + "=" + value);
		}
		Request request;
		if (method.equals("post")) {
			request = builder
					.url(url)
					.post(formEncodingBuilder.build())
					.tag(callTag)
					.build();
		} else {
			// For GET the form builder is unused, and the query string is appended to the URL as
			// built, with no further encoding.
			url += "?" + params_string;
			request = new Request.Builder().url(url).tag(callTag).build();

			log("参数：" + url);
		}
		// The shared client gets a socket factory built on the system default trust store only when
		// it has none yet, so one that setCertificates set stays.
		if (mOkHttpClient.getSslSocketFactory() == null) {
			mOkHttpClient.setSslSocketFactory(getSLLContext().getSocketFactory());
		}
		mOkHttpClient.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});

		// enqueue returns at once; both callbacks run on an OkHttp worker thread and reach the
		// listener only through sendMessage.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				sendMessage(SmartBaseWebAPI.ERROR_NETWORK,
						"网络异常，请检查网络连接");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				log("返回结果：" + result);
				// An empty body goes to onFail as ERROR_SERVER without reaching preHandle.
				if (result == null || result.equals("")) {
					sendMessage(SmartBaseWebAPI.ERROR_SERVER, "服务器未返回正确数据");
				} else {
					try {
						result = preHandle(result);
						// If preHandle returns null, no message is sent, so the listener gets
						// neither a result nor onFinish.
						if (result != null) {
							// True sends the processed text as SUCCESS and false sends ERROR_DATA;
							// a JSONException from either step also ends as ERROR_DATA.
							if (analysisOutput(result)) {
								sendMessage(SmartBaseWebAPI.SUCCESS, result);
							} else {
								sendMessage(SmartBaseWebAPI.ERROR_DATA, "数据解析异常");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMessage(SmartBaseWebAPI.ERROR_DATA, "JSON数据解析异常");
					}

				}
			}
		});

	}

	/**
	 * 返回URL路径地址，如http://www.baidu.com，子类需实现该方法用于返回URL地址
	 *
	 * @return url text
	 */
	protected abstract String getURL();

	/**
	 * 获得POST所需的Params数据，默认为不获取Params数据，如果需要获取，子类需要重写该函数
	 */
	protected void getParams(HashMap<String, Object> params) {
	}

	/**
	 * 对返回的服务端结果进行预处理操作，子类可以重写该返回单独做处理
	 * 正常情况返回返回值本身，意外情况抛出错误的调用
	 */
	protected String preHandle(String result) throws JSONException {
		// A subclass may rewrite the body, throw JSONException to report ERROR_DATA, or return
		// null to suppress all later callbacks.
		return result;
	}

	/**
	 * 解析JSON数据，子线程中执行，子类必须覆写该方法用于解析服务端返回的数据
	 */
	protected abstract boolean analysisOutput(String json)
			throws JSONException;

	/**
	 * 发送消息到主线程，子类可以在analysisOutput中强制调用来提前返回数据
	 * SUCCESS回调onSuccess，其余回调onFail，之后都会回调onFinish
	 *
	 * @param code
	 * @param data
	 */
	public void sendMessage(int code, Object data) {
		// Results of a cancelled request stop here, before the handler, so onFinish is not called
		// for them either.
		if (canceled) {
			return;
		}
		if (code < 0)
			Log.e(TAG, data.toString());
		handler.obtainMessage(code, data).sendToTarget();
	}

	/**
	 * Built by the no-argument constructor while the instance is constructed, so it binds to that
	 * thread's Looper; objects must be created on a thread with a Looper, and callbacks run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listener == null) {
				return;
			}
			// Every code other than SUCCESS goes to onFail, and onFinish always follows.
			if (msg.what == SUCCESS) {
				listener.onSuccess(msg.obj.toString());
			} else {
				listener.onFail(msg.what, msg.obj.toString());
			}
			listener.onFinish();

		}

	};

	private void log(String string) {
		if (debug) {
			Log.e(TAG, string);
		}
	}

	/**
	 * One client serves every instance and subclass; whichever of the constructor and
	 * setCertificates runs first creates it.
	 */
	private static OkHttpClient mOkHttpClient;

	/**
	 * 为OkHttpClient配置信任证书，可信任多个证书
	 *
	 * @param bksFile,bks证书，如果没有客户端校验可以传null
	 * @param password，客户端证书密码，如果没有可以传null
	 * @param certificates,要验证的服务端证书输入流，X509格式的证书，可以是*.cer格式证书
	 */
	public static void setCertificates(InputStream bksFile, String password,
									   InputStream... certificates) {
		// When this runs before any instance exists, it creates the client itself without the
		// 5-second connect timeout.
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		}
		try {
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			int index = 0;
			for (InputStream certificate : certificates) {
				// Aliases are stream positions, so three streams become entries "0", "1" and "2".
				String certificateAlias = Integer.toString(index++);
				keyStore.setCertificateEntry(certificateAlias,
						certificateFactory.generateCertificate(certificate));
				if (certificate != null) {
					try {
						certificate.close();
					} catch (IOException e) {
					}
				}
			}
			SSLContext sslContext = SSLContext.getInstance("TLS");

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// This factory trusts only the certificates from the streams, not the system store.
			trustManagerFactory.init(keyStore);
			// A client key store needs its password; a null one throws, and the catch below then
			// leaves the socket factory unchanged.
			if (bksFile != null) {
				if (password == null)
					throw new UnsupportedOperationException("密钥的密码为空");
				KeyStore clientKeyStore = KeyStore.getInstance("BKS");
				clientKeyStore.load(bksFile, password.toCharArray());

				KeyManagerFactory keyManagerFactory = KeyManagerFactory
						.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagerFactory.init(clientKeyStore, password.toCharArray());

				sslContext.init(keyManagerFactory.getKeyManagers(),
						trustManagerFactory.getTrustManagers(),
						new SecureRandom());
			} else {
				sslContext.init(null, trustManagerFactory.getTrustManagers(),
						new SecureRandom());
			}
			mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// Any failure is only printed, and the client keeps whatever socket factory it had.
			e.printStackTrace();
		}
	}

	/**
	 * 获得使用系统默认信任证书的SSLContext
	 *
	 * @return
	 */
	public SSLContext getSLLContext() {
		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			trustManagerFactory.init((KeyStore) null);
			sslcontext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		// On a caught exception the trace is printed and the context is returned as it stands,
		// null if getInstance failed.
		return sslcontext;
	}

}
