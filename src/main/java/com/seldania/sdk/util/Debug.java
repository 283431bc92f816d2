/*
 * Holds debug settings for the SDK: switches that callers read as public fields, optional URL
 * overrides served through a UrlBuilder subclass, and an event-timing log. Timing works only when
 * it is enabled at construction, which creates the event list, the listener list and the Handler.
 * Callers mark a start time with markInitializationTime, then record one-time, start and end
 * events whose times are milliseconds since that mark; an end event is paired with the latest
 * earlier entry of the same name to get a duration. Each event is appended in order and, if
 * listeners exist, posted to them through the Handler.
 */
package com.seldania.sdk.util;

import android.os.Handler;
import android.util.Log;

import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;

import java.util.ArrayList;
import java.util.List;

public class Debug {
    /**
     * Preset with timing, staging fetches, HTTP logging, first-run simulation and offscreen
     * loading off, and with the params and WebView caches on.
     */
    public static final Debug DEBUGGING_OFF = new Debug(true, false, false, false, false, true, false, 5);
    public boolean paramsCacheEnabled = true;
    public boolean actLikeFirstRun = false;
    public boolean fetchParamsFromStaging = false;
    public boolean eventTimingEnabled = false;
    public boolean enableHttpLogging = false;
    public boolean enableWebViewCache = true;
    public boolean loadOffscreenWebView = false;
    public int logLevel;
    
    /**
     * Each custom URL stays null unless set; null makes the matching DebugUrlBuilder method fall
     * back to the normal UrlBuilder URL.
     */
    private String customParamsUrl = null;
    private String customAppWallUrl = null;
    private String customBannerUrl = null;
    private String customLaunchBeaconUrl = null;
    private String customConversionUrl = null;
    
    /**
     * Wall-clock milliseconds set by markInitializationTime; it stays 0 until then, so events
     * recorded earlier carry absolute epoch times rather than offsets.
     */
    private long initializationTime;
    private List<EventTimingInfo> sequentialEvents;
    private List<TimingEventListener> timingEventListeners;
    private Handler mainThreadHandler;

    public Debug(boolean paramsCacheEnabled, boolean actLikeFirstRun, boolean fetchParamsFromStaging, boolean eventTimingEnabled, boolean enableHttpLogging, boolean enableWebViewCache, boolean loadOffscreenWebView, int logLevel) {
        this.paramsCacheEnabled = paramsCacheEnabled;
        this.actLikeFirstRun = actLikeFirstRun;
        this.fetchParamsFromStaging = fetchParamsFromStaging;
        this.eventTimingEnabled = eventTimingEnabled;
        this.enableHttpLogging = enableHttpLogging;
        this.enableWebViewCache = enableWebViewCache;
        this.loadOffscreenWebView = loadOffscreenWebView;
        this.logLevel = logLevel;
        
        // The lists and the Handler exist only when timing is on; otherwise they stay null, so the
        // listener and reset methods need timing enabled at construction, and getTimingEvents
        // returns null without it. new Handler() binds to the looper of the thread running this
        // constructor, which is where listener callbacks later run.
        if (eventTimingEnabled) {
            sequentialEvents = new ArrayList<EventTimingInfo>();
            timingEventListeners = new ArrayList<TimingEventListener>();
            mainThreadHandler = new Handler();
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor; a null argument leaves that
     * endpoint at its default.
     */
    public Debug setDebugUrls(String customParamsUrl, String customAppWallUrl, String customBannerUrl, String customLaunchBeaconUrl, String customConversionUrl) {
        this.customParamsUrl = customParamsUrl;
        this.customAppWallUrl = customAppWallUrl;
        this.customBannerUrl = customBannerUrl;
        this.customLaunchBeaconUrl = customLaunchBeaconUrl;
        this.customConversionUrl = customConversionUrl;
        return this;
    }

    public boolean hasDebugUrls() {
        return customParamsUrl != null
                || customAppWallUrl != null
                || customBannerUrl != null
                || customLaunchBeaconUrl != null
                || customConversionUrl != null;
    }

    /**
     * The builder is an inner class that reads the custom URL fields on each call, so later
     * setDebugUrls calls also affect builders already handed out.
     */
    public UrlBuilder getDebugUrlBuilder(EnvironmentInfo environmentInfo) {
        return new DebugUrlBuilder(environmentInfo);
    }
    
    public void addTimingEventListener(TimingEventListener listener) {
        timingEventListeners.add(listener);
    }
    
    public void removeTimingEventListener(TimingEventListener listener) {
        timingEventListeners.remove(listener);
    }
    
    public void resetTimingEvents() {
        sequentialEvents.clear();
    }
    
    /**
     * Returns the live list, not a copy; later records and resetTimingEvents change what the
     * caller holds.
     */
    public List<EventTimingInfo> getTimingEvents() {
        return sequentialEvents;
    }
    
    public void markInitializationTime() {
        initializationTime = System.currentTimeMillis();
    }
    
    public void recordOneTimeEvent(String eventName) {
        if (eventTimingEnabled) {
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.ONE_TIME, eventName, null, getMsSinceMark()));
        }
    }
    
    public void recordStartEvent(String eventName) {
        if (eventTimingEnabled) {
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.START, eventName, null, getMsSinceMark()));
        }
    }
    
    public void recordEndEvent(String eventName) {
        if (eventTimingEnabled) {
            EventTimingInfo startEvent = findStartEvent(eventName);
            if (startEvent == null) {
                // if start not found, still record end event but set duration -1
                BtLog.log(Log.WARN, String.format("No start event found, name=\"%s\"", eventName));
            }
            // The duration is this end time minus the matched entry's time, e.g. a start at 120 ms
            // and an end at 450 ms give 330.
            long eventTime = getMsSinceMark();
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.END, eventName, null, eventTime, startEvent == null ? -1 : eventTime - startEvent.eventTime));
        }
    }

    private void recordEvent(final EventTimingInfo eventTimingInfo) {
        sequentialEvents.add(eventTimingInfo);
        // Emptiness is checked at record time, but the callback runs later on the Handler's
        // thread, after this method has returned.
        if (!timingEventListeners.isEmpty()) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Iterating over a copy lets a listener add or remove listeners inside
                    // onEventAdded without a ConcurrentModificationException.
                    for (TimingEventListener listener : new ArrayList<TimingEventListener>(timingEventListeners)) {
                        listener.onEventAdded(eventTimingInfo);
                    }
                }
            });
        }
    }
    
    private long getMsSinceMark() {
        return System.currentTimeMillis() - initializationTime;
    }
    
    /**
     * Scans from the newest entry backwards and matches on name only, whatever the type, so with
     * repeated names the most recent entry wins; returns null when nothing matches.
     */
    private EventTimingInfo findStartEvent(String eventName) {
        for (int i = sequentialEvents.size() - 1; i >= 0; i--) {
            EventTimingInfo eventInfo = sequentialEvents.get(i);
            if (eventInfo.name.equals(eventName)) {
                return eventInfo;
            }
        }
        return null;
    }
    
    private class DebugUrlBuilder extends UrlBuilder {
        public DebugUrlBuilder(EnvironmentInfo epi) {
            super(epi);
        }

        @Override
        public String getParamsUrl() {
            // Each override returns the custom URL when one is set and otherwise delegates to the
            // UrlBuilder default with the same arguments.
            return Debug.this.customParamsUrl != null ? Debug.this.customParamsUrl : super.getParamsUrl();
        }

        @Override
        public String getAppWallUrl(ParamsFile paramsFile, boolean forBanner) {
            return Debug.this.customAppWallUrl != null ? Debug.this.customAppWallUrl : super.getAppWallUrl(paramsFile, forBanner);
        }

        @Override
        public String getBannerUrl(ParamsFile paramsFile) {
            return Debug.this.customBannerUrl != null ? Debug.this.customBannerUrl : super.getBannerUrl(paramsFile);
        }

        @Override
        public String getConversionUrl(ParamsFile paramsFile, String eventName) {
            return Debug.this.customConversionUrl != null ? Debug.this.customConversionUrl : super.getConversionUrl(paramsFile, eventName);
        }

        @Override
        public String getLaunchBeaconUrl(ParamsFile paramsFile) {
            return Debug.this.customLaunchBeaconUrl != null ? Debug.this.customLaunchBeaconUrl : super.getLaunchBeaconUrl(paramsFile);
        }
    }
    
    public static class EventTimingInfo {
        public static enum Type {ONE_TIME, START, END};
        
        public Type type;
        public String name;
        public String extra;
        public long eventTime;
        public long duration;

        /**
         * Used here for ONE_TIME and START events, which carry a duration of 0; in this file only
         * END events pass a computed duration.
         */
        public EventTimingInfo(Type type, String name, String extra, long eventTime) {
            this(type, name, extra, eventTime, 0);
        }

        public EventTimingInfo(Type type, String name, String extra, long eventTime, long duration) {
            this.type = type;
            this.name = name;
            this.extra = extra;
            this.eventTime = eventTime;
            this.duration = duration;
        }
    }
    
    public static interface TimingEventListener {
        public void onEventAdded(EventTimingInfo eventTimingInfo);
    }
    
    public static class EventNames {
        public static final String EVENT_INITIALIZE = "Initialization";
        public static final String EVENT_FETCH_PARAMS_FILE = "Fetch params file";
        /**
         * Contains a %s placeholder that must be filled in, for example with String.format, before
         * use as an event name, unlike the other names.
         */
        public static final String EVENT_LOAD_ADS_FORMAT = "Loading ads - %s";
        public static final String EVENT_SHOW_LOADING_PAGE = "Showing loading page";
        public static final String EVENT_ICONS_LOADED = "Icons loaded";
        public static final String EVENT_LAUNCH_BEACON = "Send launch beacon";
        public static final String EVENT_SEND_CONVERSIONS = "Send conversions";
        public static final String EVENT_INITIALIZE_ERROR = "Error initializing";
        public static final String EVENT_LOAD_ERROR = "Error loading";
    }
}
