/* Plain stand-in of the platform's cross-tenant conversion engine: splits the selected rows of a push into batches. */
package kd.bos.ctbotp.batch;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public interface ICtConvertBatchService {
	List<List<ListSelectedRow>> batch();
}
