/* Stand-in for the platform's save service: partial update of existing records by id. */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
	/**
	 * Updates, for each object, only the header properties set on it since creation (not those loaded),
	 * in the table and route of the object's own type, where fid is the object's id.
	 */
	public static void update(DynamicObject[] dataEntities) {
		BusinessDataWriter.update(dataEntities);
	}
}
