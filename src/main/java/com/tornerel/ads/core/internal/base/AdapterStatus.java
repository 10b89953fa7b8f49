/*
 * Tracks the timing of one ad line item: its load state (loading, ready, closed), show and close
 * timestamps, per-key start and end times, and a retry back-off after failures. Intervals and
 * timeouts are read from the LineItemConfig at construction and compared with differences of
 * System.currentTimeMillis(). onAdError and onLoadFailed pick one of three back-off windows
 * (error, no-fill or invalid). canLoad and canHeaderBidding combine those windows with the current
 * state to decide whether another request may start. A separate loadState tracks header-bidding
 * loads, and canLoad checks it first when the config marks the item as header bidding.
 */
package com.tornerel.ads.core.internal.base;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks load, show and retry-interval state of a single line item adapter.
 */
public class AdapterStatus {
	private String tag = "AdapterStatus";
	private int requestTimeout;
	private int expireTime;
	private int errorInterval = 0;
	private int noFillInterval;
	private int invalidInterval;
	private boolean enabled;
	private boolean headerBidding;

	// 1 = loading, 2 = ready, 3 = closed
	private int state = 0;
	/**
	 * Only one earlier value is kept, so revertState undoes just the latest setState call.
	 */
	private int previousState = 0;

	private long errorTime;
	private long errorStart;
	private long noFillStart;
	private long invalidStart;
	/**
	 * Wait lengths are copied from the interval fields when a wait starts, so an interval changed
	 * through its setter affects only the next wait, not one already running.
	 */
	private long errorWaitMs;
	private long noFillWaitMs;
	private long invalidWaitMs;
	private long startTime;
	private long endTime;
	private long showStart;
	private long showEnd;
	private long closeTime;

	/**
	 * Keyed by caller-supplied objects; recording again for the same key overwrites the earlier
	 * time, so only the last start and end pair counts.
	 */
	private Map<Object, Long> startTimes;
	private Map<Object, Long> endTimes;

	// Header bidding load state: 0 = failed, 1 = loading, 2 = loaded, 3 = destroyed
	private int loadState;
	private long loadStart;
	private long loadEnd;
	private long failTime;

	private LineItemConfig config;

	AdapterStatus(LineItemConfig config) {
		this.config = config;
		this.requestTimeout = config.getRequestTimeOut();
		this.expireTime = config.getSdkTimeOut();
		this.errorInterval = config.getRequestErrorTime();
		this.noFillInterval = config.getRequestFreezeTime();
		this.invalidInterval = config.getRequestInvalidTime();
		this.headerBidding = config.isHeaderBidding();
		startTimes = new HashMap<>();
		endTimes = new HashMap<>();
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setErrorInterval(int errorInterval) {
		this.errorInterval = errorInterval;
	}

	public void setNoFillInterval(int noFillInterval) {
		this.noFillInterval = noFillInterval;
	}

	public void setInvalidInterval(int invalidInterval) {
		this.invalidInterval = invalidInterval;
	}

	private boolean hasRequestTimeout() {
		return requestTimeout > 0;
	}

	private boolean hasExpireTime() {
		return expireTime > 0;
	}

	public void setState(int state) {
		previousState = this.state;
		this.state = state;
	}

	private void revertState() {
		setState(previousState);
	}

	public boolean isLoading() {
		return state == 1;
	}

	void startLoading() {
		setState(1);
		startTime = System.currentTimeMillis();
	}

	public boolean isReady() {
		return state == 2;
	}

	void finishLoading() {
		endTime = System.currentTimeMillis();
		setState(2);
	}

	long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * The duration is read before endTime is replaced, so the previous load span is kept and
	 * shifted to end now. For example, start 1000, end 1500 and now 9000 give endTime 9000 and
	 * startTime 8500. With no positive span, both are set to now.
	 */
	void markReady() {
		long duration = getLoadDuration();
		endTime = System.currentTimeMillis();
		if (duration > 0) {
			startTime = endTime - duration;
		} else {
			startTime = endTime;
		}
		setState(2);
	}

	public long getLoadDuration() {
		return endTime - startTime;
	}

	public boolean isReadyAndNotExpired() {
		boolean expired = isExpired();
		return isReady() && !expired;
	}

	void resetShowStart() {
		showStart = 0;
	}

	void markShowStart() {
		showStart = System.currentTimeMillis();
	}

	void markShowEnd() {
		showEnd = System.currentTimeMillis();
	}

	public long getShowEnd() {
		return showEnd;
	}

	public long getShowDuration() {
		// Returns 0 when no show start was recorded (or it was reset) or the end is not after the
		// start, instead of a negative or stale value.
		if (showStart <= 0 || showEnd <= showStart) {
			return 0;
		}
		return showEnd - showStart;
	}

	void recordStart(Object key) {
		if (key != null) {
			startTimes.put(key, System.currentTimeMillis());
		}
	}

	public void recordEnd(Object key) {
		if (key != null) {
			endTimes.put(key, System.currentTimeMillis());
		}
	}

	public long getRecordedEnd(Object key) {
		long time = 0;
		if (key != null) {
			Long endTime = endTimes.get(key);
			if (endTime != null) {
				time = endTime;
			}
		}
		return time;
	}

	public long getDuration(Object key) {
		Long startTime = null;
		Long endTime = null;
		try {
			if (key != null) {
				startTime = startTimes.get(key);
				endTime = endTimes.get(key);
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		// A missing entry, a zero start or an end not after the start all give 0.
		if (startTime != null && endTime != null && startTime > 0 && endTime > startTime) {
			return endTime - startTime;
		}
		return 0;
	}

	void markCloseStart() {
		closeTime = System.currentTimeMillis();
	}

	public long getCloseDelay() {
		long closeDelay = 0;
		// Zero unless a show end was recorded and the close mark came after it.
		if (showEnd > 0 && closeTime > showEnd) {
			closeDelay = closeTime - showEnd;
		}
		return closeDelay;
	}

	void markClosed() {
		setState(3);
	}

	public boolean isLoadTimedOut() {
		// requestTimeout is compared directly with a millisecond difference; a value of 0 or less
		// disables the timeout.
		return isLoading() && hasRequestTimeout() && System.currentTimeMillis() - startTime > requestTimeout;
	}

	private boolean isExpired() {
		// Measured from endTime, when the load finished; an expireTime of 0 or less means a ready
		// ad never expires.
		return hasExpireTime() && System.currentTimeMillis() - endTime > expireTime;
	}

	/**
	 * Each start method zeroes the other two waits, so only the latest failure type holds back
	 * loading. For example, errorInterval 30000 and an error at 100000 block loading until the
	 * clock passes 130000.
	 */
	private void startErrorWait() {
		errorStart = System.currentTimeMillis();
		errorWaitMs = errorInterval;
		noFillWaitMs = 0;
		invalidWaitMs = 0;
	}

	private void startNoFillWait() {
		noFillStart = System.currentTimeMillis();
		errorWaitMs = 0;
		noFillWaitMs = noFillInterval;
		invalidWaitMs = 0;
	}

	private void startInvalidWait() {
		invalidStart = System.currentTimeMillis();
		errorWaitMs = 0;
		noFillWaitMs = 0;
		invalidWaitMs = invalidInterval;
	}

	/**
	 * Before any wait has started, both the start and the wait are 0, so this is true.
	 */
	private boolean isErrorWaitPassed() {
		return System.currentTimeMillis() - errorStart > errorWaitMs;
	}

	private boolean isNoFillWaitPassed() {
		return System.currentTimeMillis() - noFillStart > noFillWaitMs;
	}

	private boolean isInvalidWaitPassed() {
		return System.currentTimeMillis() - invalidStart > invalidWaitMs;
	}

	/**
	 * A failure while loading restores the state that came before loading, so an ad that was ready
	 * before a reload goes back to ready.
	 */
	public void onAdError(AdError adError) {
		errorTime = System.currentTimeMillis();
		if (isLoading()) {
			revertState();
		}
		// code 3: no fill, code 1: invalid request
		if (adError.getCode() == 3) {
			startNoFillWait();
		} else if (adError.getCode() == 1) {
			startInvalidWait();
		} else {
			startErrorWait();
		}
	}

	long getErrorLatency() {
		return errorTime - startTime;
	}

	/**
	 * Also sets startTime, so getErrorLatency measures a failure from the header-bidding load
	 * start.
	 */
	void markLoadStart() {
		startTime = System.currentTimeMillis();
		loadState = 1;
		loadStart = System.currentTimeMillis();
	}

	void markLoadEnd() {
		loadState = 2;
		loadEnd = System.currentTimeMillis();
	}

	public long getLoadTime() {
		return loadEnd - loadStart;
	}

	/**
	 * onAdError runs first, so the back-off window and the state revert apply before loadState is
	 * marked failed.
	 */
	void onLoadFailed(AdError adError) {
		onAdError(adError);
		loadState = 0;
		failTime = System.currentTimeMillis();
	}

	long getFailLatency() {
		return failTime - loadStart;
	}

	void markDestroyed() {
		loadState = 3;
	}

	/**
	 * These header-bidding checks return false whenever the item is not header bidding, which
	 * makes canHeaderBidding false for such items.
	 */
	private boolean isHbErrorWaitPassed() {
		return headerBidding && System.currentTimeMillis() - errorStart > errorWaitMs;
	}

	private boolean isHbNoFillWaitPassed() {
		return headerBidding && System.currentTimeMillis() - noFillStart > noFillWaitMs;
	}

	private boolean isHbInvalidWaitPassed() {
		return headerBidding && System.currentTimeMillis() - invalidStart > invalidWaitMs;
	}

	private boolean isHbExpired() {
		return headerBidding && hasExpireTime() && System.currentTimeMillis() - loadEnd > expireTime;
	}

	private boolean isLoadingState() {
		return loadState == 1;
	}

	private boolean isLoadEnded() {
		return loadState == 2;
	}

	public boolean isHeaderBidReady() {
		boolean expired = isHbExpired();
		return isLoadEnded() && !expired;
	}

	/**
	 * Allowed only when the main state is neither loading nor ready-and-unexpired, all three
	 * back-off windows have passed, and the header-bidding load is neither in flight nor holding
	 * an unexpired result.
	 */
	boolean canHeaderBidding() {
		boolean canHeaderBidding = false;
		if (!isLoading() && !isReadyAndNotExpired()) {
			boolean hasPassErrorInterval = isHbErrorWaitPassed();
			boolean hasPassNoFillInterval = isHbNoFillWaitPassed();
			boolean hasPassInvalidInterval = isHbInvalidWaitPassed();
			boolean isLoading = isLoadingState();
			boolean isReady = isHeaderBidReady();
			LogUtil.d(tag, "canHeaderBidding check, " +
					"hasPassErrorInterval " + errorWaitMs + "ms: " + hasPassErrorInterval + ", " +
					"hasPassNoFillInterval " + noFillWaitMs + "ms: "+ hasPassNoFillInterval + ", " +
					"hasPassInvalidInterval " + invalidWaitMs + "ms: "+ hasPassInvalidInterval + ", " +
					"isLoading: " + isLoading + ", " + "isReady: " + isReady + ", " +
					"LineItem: " + config.getDescription());
			canHeaderBidding = hasPassErrorInterval && hasPassNoFillInterval
					&& hasPassInvalidInterval && !isLoading && !isReady;
		}
		return canHeaderBidding;
	}
	boolean canLoad() {
		// For header bidding, an in-flight bid blocks loading and an unexpired bid allows it at
		// once, skipping the back-off checks; otherwise the regular checks below decide.
		if (headerBidding) {
			if (isLoadingState()) {
				return false;
			} else if (isHeaderBidReady()) {
				return true;
			}
		}
		boolean hasPassErrorInterval = isErrorWaitPassed();
		boolean hasPassNoFillInterval = isNoFillWaitPassed();
		boolean hasPassInvalidInterval = isInvalidWaitPassed();
		boolean isLoading = isLoading();
		boolean isReady = isReadyAndNotExpired();
		LogUtil.d(tag, "canLoad check, hasPassErrorInterval " + errorWaitMs + "ms :" + hasPassErrorInterval + ", " +
				"hasPassNoFillInterval " + noFillWaitMs + "ms :" + hasPassNoFillInterval + ", " +
				"hasPassInvalidInterval " + invalidWaitMs + "ms :" + hasPassInvalidInterval + ", " +
				"isLoading " + isLoading + ", " + "isReady " + isReady + ", " +
				"LineItem: " + config.getDescription());
		return hasPassErrorInterval && hasPassNoFillInterval && hasPassInvalidInterval && !isLoading && !isReady;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * enabled starts false and changes only here; neither canLoad nor canHeaderBidding reads it.
	 */
	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

}
