/*
 * Stand-in for the outside logging library com.orhanobut.logger (no registry here serves it), written from its
 * caller mqtt/MQTTManager.kt: Logger.t(tag).d(object) and Logger.t(tag).e(message, args...), over android.util.Log.
 */
package com.orhanobut.logger;

import android.util.Log;

/**
 * Logs through android.util.Log under a tag given per call.
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * Returns a printer that logs under the given tag.
	 */
	public static Printer t(String tag) {
		return new Printer(tag);
	}

	/**
	 * Logs under one tag.
	 */
	public static final class Printer {

		private final String tag;

		private Printer(String tag) {
			this.tag = tag;
		}

		/**
		 * Logs the object's text at debug level.
		 */
		public void d(Object object) {
			Log.d(tag, String.valueOf(object));
		}

		/**
		 * Logs the message at error level, formatted with the arguments when there are any.
		 */
		public void e(String message, Object... args) {
			Log.e(tag, args.length == 0 ? message : String.format(message, args));
		}
	}
}
