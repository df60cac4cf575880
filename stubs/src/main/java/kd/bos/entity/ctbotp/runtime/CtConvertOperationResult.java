/* Plain stand-in of the platform's cross-tenant conversion engine: the result of a push. */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.sync.SyncLog;

public class CtConvertOperationResult {
	private final Reporter reporter = new Reporter();
	private final List<SyncLog> sSyncLogs = new ArrayList<>();
	private String message;

	public Reporter getReporter() {
		return reporter;
	}

	/** The sync logs written in the source account. */
	public List<SyncLog> getsSyncLogs() {
		return sSyncLogs;
	}

	/** A message that applies to the whole push, or null. */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static class Reporter {
		private final List<Long> successIds = new ArrayList<>();
		private final Map<Long, String> failIds = new LinkedHashMap<>();

		/** The target bill ids created. */
		public List<Long> getSuccessIds() {
			return successIds;
		}

		/** Source bill id to the reason it was not pushed. */
		public Map<Long, String> getFailIds() {
			return failIds;
		}
	}
}
