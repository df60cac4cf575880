/*
 * Runs the task engine on tasks that are already stored. The cases are a trial re-run of a failed
 * task, a bill task run on a batch whose task is soft-deleted, and a fresh comparison whose task
 * is deleted before it runs. Results are read back as raw task, batch and bill status rows.
 */
package kd.bos.ctcompare.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.service.CtCpServiceHelper;

/**
 * The trial re-run of an existing task and the soft delete that makes a pending batch skip
 * its comparison, also when the task is deleted before its run creates the batches.
 */
class CtCpTaskRerunJobTest extends CtCpTestBase {

	/**
	 * Marks a task deleted through the service, using a task object that carries only its id and
	 * the delete flag.
	 */
	private static void delete(Long taskId) {
		CtCpTask task = new CtCpTask();
		task.setId(taskId);
		task.setDelete(true);
		CtCpTaskService.updateTaskDeleteStatus(Collections.singletonList(task));
	}

	@Test
	void trialRerunCompletesAFailedTask() {
		saveScheme("CP_LINK", "2", null);
		// Task 9001 starts failed (F) at step A.
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcompare_task\", \"rows\": [{\"id\": 9001, \"cpschemeid\": \"CP_LINK\", \"status\": \"F\", \"step\": \"A\"}]}]");
		CtCpArgs args = args("CP_LINK");
		args.setTaskId(9001L);
		assertTrue(new CtCpTaskEngine().addCtCpTaskTry(args).isSuccess());
		deliver();

		// The re-run keeps id 9001 and ends at S, with one batch of three bills that compare to S,
		// F and N.
		assertEquals("[{fid=9001, fstatus=S}]", rows("SELECT fid, fstatus FROM t_ctcompare_task").toString());
		assertEquals("[{fstatus=S, ftotalnum=3}]", rows("SELECT fstatus, ftotalnum FROM t_demo_salorder_cp_batch WHERE fcptaskid = 9001").toString());
		assertEquals("SO-001=S,SO-002=F,SO-003=N", billStatuses("CP_LINK"));
	}

	@Test
	void softDeletedTaskLeavesItsPendingBatchUncompared() {
		saveScheme("CP_LINK", "2", null);
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcompare_task\", \"rows\": [{\"id\": 9004, \"cpschemeid\": \"CP_LINK\", \"status\": \"B\", \"step\": \"C\"}]},"
				+ "{\"account\": \"source\", \"entity\": \"bos_ctcompare_bt_batch\", \"table\": \"t_demo_salorder_cp_batch\", \"rows\": ["
				+ "{\"id\": 9104, \"cptaskid\": 9004, \"status\": \"A\", \"totalnum\": 1}]},"
				+ "{\"account\": \"source\", \"entity\": \"bos_ctcompare_billtask\", \"table\": \"t_demo_salorder_cp\", \"rows\": ["
				+ "{\"id\": 9204, \"cptaskid\": 9004, \"cpschemeid\": \"CP_LINK\", \"sbillid\": 1001, "
				+ "\"sbillno\": \"SO-001\", \"status\": \"A\", \"batchno\": 9104}]}]");
		// The task is deleted before the bill task runs, and the bill task then skips batch 9104.
		delete(9004L);
		CtCpBillTaskArgs args = new CtCpBillTaskArgs();
		args.setBatchNo(9104L);
		args.setCpSchemeId("CP_LINK");
		args.setTaskId(9004L);
		new CtCpTaskEngine().doCtCpBillTask(args);

		// Both the batch and its only bill stay at A, so no comparison took place.
		assertEquals("[{fstatus=A}]", rows("SELECT fstatus FROM t_demo_salorder_cp_batch").toString());
		assertEquals("SO-001=A", billStatuses("CP_LINK"));
	}

	@Test
	void taskDeletedBeforeItsRunStaysDeleted() {
		saveScheme("CP_LINK", "2", null);
		CtCpServiceHelper.ctcp(args("CP_LINK"));
		// The new task is deleted between its creation and deliver().
		delete((Long) rows("SELECT fid FROM t_ctcompare_task").get(0).get("fid"));
		deliver();

		// The task stays at B and all three bills stay at A.
		assertEquals("[{fstatus=B, fisdelete=true}]", rows("SELECT fstatus, fisdelete FROM t_ctcompare_task").toString());
		assertEquals("SO-001=A,SO-002=A,SO-003=A", billStatuses("CP_LINK"));
	}
}
