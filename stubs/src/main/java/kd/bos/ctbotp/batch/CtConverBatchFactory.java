/* Plain stand-in of the platform's cross-tenant conversion engine: one batch holding all selected rows. */
package kd.bos.ctbotp.batch;

import java.util.ArrayList;
import java.util.Collections;

import kd.bos.entity.ctbotp.runtime.CtPushArgs;

public class CtConverBatchFactory {
	public static ICtConvertBatchService getCtConvertBatchService(CtPushArgs args) {
		return () -> Collections.singletonList(new ArrayList<>(args.getSelectedRows()));
	}
}
