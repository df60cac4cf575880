/*
 * Runs the finish sweeper once, synchronously on the current context, over two tasks at B. Each
 * task has a single batch, and both batches are done (S).
 */
package kd.bos.ctcompare.service.task.check;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.CtCpTestBase;

/** The finish sweeper: tasks of the last three days at B whose batches are all done become S. */
class CtCpCheckAllIsFinishJobTest extends CtCpTestBase {

	@Test
	@Timeout(60)
	void finishedTaskOfTheLastThreeDaysBecomesSuccessful() {
		saveScheme("CP_LINK", "2", null);
		// Task 9002 was created today and task 9003 five days ago; apart from that the two are set
		// up alike.
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcompare_task\", \"rows\": ["
				+ "{\"id\": 9002, \"cpschemeid\": \"CP_LINK\", \"status\": \"B\", \"step\": \"C\", \"createtime\": \"today\"},"
				+ "{\"id\": 9003, \"cpschemeid\": \"CP_LINK\", \"status\": \"B\", \"step\": \"C\", \"createtime\": \"today-5\"}]},"
				+ "{\"account\": \"source\", \"entity\": \"bos_ctcompare_bt_batch\", \"table\": \"t_demo_salorder_cp_batch\", \"rows\": ["
				+ "{\"id\": 9102, \"cptaskid\": 9002, \"status\": \"S\"}, {\"id\": 9103, \"cptaskid\": 9003, \"status\": \"S\"}]}]");
		new CtCpCheckAllIsFinishService(RequestContext.get()).run();

		// Only 9002 becomes S; 9003 lies outside the three-day window and stays at B.
		assertEquals("[{fid=9002, fstatus=S}, {fid=9003, fstatus=B}]", rows("SELECT fid, fstatus FROM t_ctcompare_task ORDER BY fid").toString());
	}
}
