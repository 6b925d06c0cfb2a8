package com.meldenor.client;

/**
 * Configuration for Meldenor client
 * 
 */
public class QConfig {
	public static final String TAG = "Meldenor Client";

	public static final int API_CODE_COURSES = 1;
	public static final int API_CODE_TRIVIA = 2;
	public static final int API_CODE_STRAIGHTACE = 3;
	public static final int API_CODE_QUIZZES = 4;

	// singleton instance.
	private static QConfig instance;

	// general connection settings.
	private int connectionConnectTimeout = 40000;
	private int connectionReadTimeout = 40000;

	// settings
	private String clientId = null;
	private String clientSecret = null;

	private String system = "tq";
	private int apiCode = API_CODE_COURSES;
	private boolean isDebug = false;

	protected QConfig() {
	}

	/**
	 * @return singleton instance of the config.
	 */
	public static QConfig getDefault() {
		if (instance == null) {
			instance = new QConfig();
		}

		return instance;
	}

	/**
	 * @param connectionConnectTimeout
	 */
	public void setConnectionConnectTimeout(int connectionConnectTimeout) {
		this.connectionConnectTimeout = connectionConnectTimeout;
	}

	/**
	 * @return
	 */
	public int getConnectionConnectTimeout() {
		return connectionConnectTimeout;
	}

	/**
	 * @param connectionReadTimeout
	 */
	public void setConnectionReadTimeout(int connectionReadTimeout) {
		this.connectionReadTimeout = connectionReadTimeout;
	}

	/**
	 * @return
	 */
	public int getConnectionReadTimeout() {
		return connectionReadTimeout;
	}

	/**
	 * @param clientId
	 *            the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @param clientSecret
	 *            the clientSecret to set
	 */
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * @return the clientSecret
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * @param apiCode
	 */
	public void setApiCode(int apiCode) {
		this.apiCode = apiCode;
	}

	/**
	 * @return the apiCode
	 */
	public int getApiCode() {
		return apiCode;
	}

	/**
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * @return the isDebug
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * @param system
	 */
	public void setSystem(String system) {
		this.system = system;
	}

	/**
	 * @return the system
	 */
	public String getSystem() {
		return system;
	}
}
