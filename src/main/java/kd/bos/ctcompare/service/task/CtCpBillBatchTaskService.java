/*
 * Reads and writes the bill batch subtask rows of a comparison task. Each row lives in a table
 * named by the caller and is reached through a database route the caller also names. Writes go
 * through a MainEntityType: addCpBillBatchTasks saves one new row, and the updateBillBatchTask
 * overloads update selected fields by id. Reads build raw SELECT text over the same ten columns
 * and filter by subtask id, by parent task id, or by parent task id plus status A or B.
 * upFinshStatus links the two sides: once no subtask of a task is left in A or B, it marks the
 * parent task S through CtCpTaskService.
 */
package kd.bos.ctcompare.service.task;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.entity.task.CtCpBillBatchTask;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpBillBatchTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtCpBillBatchTaskService {

	private final static String FORMID_BOS_CTCOMPARE_BT_BATCH = "bos_ctcompare_bt_batch";
	private final static String KEY_ID = "id";
	private final static String KEY_CPTASKID = "cptaskid";
	private final static String KEY_STATUS = "status";
	private final static String KEY_BATCHNO = "batchno";
	private final static String KEY_TOTALNUM = "totalnum";
	private final static String KEY_SUCCESSNUM = "successnum";
	private final static String KEY_FAILNUM = "failnum";
	private final static String KEY_CREATETIME = "createtime";
	private final static String KEY_UPDATETIME = "updatetime";
	private final static String KEY_DESC = "desc";
	private final static String KEY_DESC_TAG = "desc_tag";
	/**
	 * Column order here fixes the positions read back, 1 to 10 in the JDBC ResultSet handlers and
	 * 0 to 9 in DataSet rows, so reordering it changes what every reader gets.
	 */
	private final static String selectFields = "SELECT fid,fcptaskid,fstatus,ftotalnum,fsuccessnum,ffailnum,fcreatetime,fupdatetime,fdesc,fdesc_tag ";
	private final static String SQL_FROM = "FROM ";
	private final static String SQL_WHERE = "WHERE ";
	private final static String WHERE_FID = "FID = ? ";
	private final static String FIELD_FID = "FID";
	private final static String WHERE_FCPTASKID = "FCPTASKID = ?";
	private final static String WHERE_AND = " AND ";
	private final static String WHERE_FSTATUS="FSTATUS = ?";
	private final static String FIELD_FCPTASKID = "FCPTASKID" ;
	private final static String FIELD_FSTATUS ="FSTATUS";
	/**
	 * 写入比对任务
	 */
	public static void addCpBillBatchTasks(CtCpBillBatchTask ctCpBillBatchTask, MainEntityType mainType) {
		List<DynamicObject> dynamicObjects = new ArrayList<>();
		DynamicObject obj = buildDyObject(mainType, ctCpBillBatchTask);
		dynamicObjects.add(obj);
		// New rows are saved through BusinessDataWriter with the entity type, while updates below
		// go through SaveServiceHelper.update.
		BusinessDataWriter.save(mainType, dynamicObjects.toArray());
	}

	/**
	 * 组装任务对象
	 */
	private static DynamicObject buildDyObject(MainEntityType mainType, CtCpBillBatchTask ctCpBillBatchTask) {
		DynamicObject obj = new DynamicObject(mainType);
		// Each property is set only when the source value is non-blank, so absent values stay
		// unset on the new object instead of being written as empty.
		if (StringUtils.isNotBlank(ctCpBillBatchTask.getId())) {
			obj.set(KEY_ID, ctCpBillBatchTask.getId());
		}
		if (StringUtils.isNotBlank(ctCpBillBatchTask.getCpTaskId())) {
			obj.set(KEY_CPTASKID, ctCpBillBatchTask.getCpTaskId());
		}
		if (StringUtils.isNotEmpty(ctCpBillBatchTask.getStatus())) {
			obj.set(KEY_STATUS, ctCpBillBatchTask.getStatus());
		}
		// The carried create and update times act only as flags: when one is present, the stored
		// value is the current time, not the carried value.
		if(StringUtils.isNotBlank(ctCpBillBatchTask.getCreateTime())){
			obj.set(KEY_CREATETIME, new Date());
		}
		if(StringUtils.isNotBlank(ctCpBillBatchTask.getUpdateTime())){
			obj.set(KEY_UPDATETIME, new Date());
		}
		if (StringUtils.isNotBlank(ctCpBillBatchTask.getTotalNum())) {
			obj.set(KEY_TOTALNUM, ctCpBillBatchTask.getTotalNum());
		}
		if (StringUtils.isNotBlank(ctCpBillBatchTask.getSuccessNum())) {
			obj.set(KEY_SUCCESSNUM, ctCpBillBatchTask.getSuccessNum());
		}
		if (StringUtils.isNotBlank(ctCpBillBatchTask.getFailNum())) {
			obj.set(KEY_FAILNUM, ctCpBillBatchTask.getFailNum());
		}
		return obj;
	}
	/**
	 * 根据子任务id，数据库路由，分表名查询子任务信息
	 */
	public static CtCpBillBatchTask queryBillTaskById(Long id, String dbRouteKey, String tableName) {
		List<CtCpBillBatchTask> ctCpBillBatchTasks = queryBillTask(id, dbRouteKey, tableName);
		// A missing row yields a freshly constructed object rather than null, so callers cannot
		// test for null to detect it; when several rows match, only the first is used.
		if (CollectionUtils.isEmpty(ctCpBillBatchTasks)) {
			return new CtCpBillBatchTask();
		}
		return ctCpBillBatchTasks.get(0);
	}

	/**
	 * 查询比对任务
	 */
	public static List<CtCpBillBatchTask> queryBillTask(Long id, String dbRouteKey, String tableName) {
		SqlBuilder sBuilder = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>();
		sBuilder.append(selectFields);
		// tableName selects the shard table and goes into the SQL text as given; only the id is
		// bound as a parameter.
		sBuilder.append(SQL_FROM).append(tableName).append(" ");
		sBuilder.append(SQL_WHERE);
		sBuilder.append(WHERE_FID);
		params.add(new SqlParameter(FIELD_FID, Types.BIGINT, id));
		// Appending a single space together with the parameter array binds the BIGINT id to the
		// preceding ? placeholder.
		sBuilder.append(" ", params.toArray(new Object[params.size()]));
		ResultSetHandler<List<CtCpBillBatchTask>> action = new ResultSetHandler<List<CtCpBillBatchTask>>() {
			@Override
			public List<CtCpBillBatchTask> handle(ResultSet rs) throws SQLException {
				List<CtCpBillBatchTask> rows = new ArrayList<>(16);
				while (rs.next()) {
					// JDBC column indexes start at 1; getLong and getInt return 0 for SQL NULL, so
					// missing counts come back as 0 rather than null.
					Long id = rs.getLong(1);
					Long cpTaskId = rs.getLong(2);
					String status = rs.getString(3);
					Integer totalNum = rs.getInt(4);
					Integer successNum = rs.getInt(5);
					Integer failNum = rs.getInt(6);
					Date createTime = rs.getTimestamp(7);
					Date updateTime = rs.getTimestamp(8);
					String desc = rs.getString(9);
					String desc_tag = rs.getString(10);
					CtCpBillBatchTask ctCpBillTask = new CtCpBillBatchTask();
					ctCpBillTask.setId(id);
					ctCpBillTask.setCpTaskId(cpTaskId);
					ctCpBillTask.setStatus(status);
					ctCpBillTask.setTotalNum(totalNum);
					ctCpBillTask.setSuccessNum(successNum);
					ctCpBillTask.setFailNum(failNum);
					ctCpBillTask.setCreateTime(createTime);
					ctCpBillTask.setUpdateTime(updateTime);
					ctCpBillTask.setDesc(desc);
					ctCpBillTask.setDesc_tag(desc_tag);
					rows.add(ctCpBillTask);
				}
				return rows;
			}
		};
		List<CtCpBillBatchTask> ctCpBillTaskList = DB.query(new DBRoute(dbRouteKey), sBuilder, action);
		// Keeps the rule that this method never returns null, even if the handler's result is null
		// or empty.
		if (CollectionUtils.isEmpty(ctCpBillTaskList)) {
			return new ArrayList<>();
		}
		return ctCpBillTaskList;
	}
	/**
	 * 查询待执行的任务
	 */
	public static List<CtCpBillBatchTask> queryWaitBillBatchTask(Long taskId, String dbRoute, String tableName, int top) {
		SqlBuilder sBuilder = new SqlBuilder();
		sBuilder.append(selectFields);
		sBuilder.append(SQL_FROM).append(tableName).append(" ");
		sBuilder.append(SQL_WHERE);
		// Here the values are passed directly with each append instead of as typed SqlParameter
		// objects.
		sBuilder.append(WHERE_FCPTASKID, taskId);
		sBuilder.append(WHERE_AND);
		// Only rows whose status equals the name of CtCpBillBatchTaskStatus.A are read; there is
		// no ORDER BY, so the database decides which rows fill the top limit.
		sBuilder.append(WHERE_FSTATUS, CtCpBillBatchTaskStatus.A.name());
		List<CtCpBillBatchTask> ctCpBillBatchTasks = new ArrayList<>(8);
		try (
				DataSet dataset = DB.queryDataSet("algo-queryBillBatchTaskByTaskId", new DBRoute(dbRoute), sBuilder);
		) {
			// The DataSet is closed by try-with-resources, including when the loop breaks early.
			int i = 0;
			for (Iterator<Row> iter = dataset.iterator(); iter.hasNext(); ) {
				Row rs = iter.next();
				// DataSet rows are indexed from 0, one less than in the JDBC handlers; desc and
				// desc_tag are selected but not copied into the result here.
				Long id = rs.getLong(0);
				Long cpTaskId = rs.getLong(1);
				String status = rs.getString(2);
				Integer totalNum = rs.getInteger(3);
				Integer successNum = rs.getInteger(4);
				Integer failNum = rs.getInteger(5);
				Date createTime = rs.getDate(6);
				Date updateTime = rs.getDate(7);
				CtCpBillBatchTask ctCpBillTask = new CtCpBillBatchTask();
				ctCpBillTask.setId(id);
				ctCpBillTask.setCpTaskId(cpTaskId);
				ctCpBillTask.setStatus(status);
				ctCpBillTask.setTotalNum(totalNum);
				ctCpBillTask.setSuccessNum(successNum);
				ctCpBillTask.setFailNum(failNum);
				ctCpBillBatchTasks.add(ctCpBillTask);

				ctCpBillTask.setCreateTime(createTime);
				ctCpBillTask.setUpdateTime(updateTime);
				// Worked limit: with top 3, the check after the third row sees 3 > 2 and stops;
				// with top 0 or negative, the first row already gives 1 > -1, so one row is
				// returned whenever any exist.
				i++;
				// 至少取一条，最多取top条
				if (i > top - 1) {
					break;
				}
			}
		}
		return ctCpBillBatchTasks;
	}
	/**
	 * 查询执行中的任务
	 */
	public static List<CtCpBillBatchTask> queryWorkingBillBatchTask(Long taskId, String dbRoute, String tableName, int top) {
		SqlBuilder sBuilder = new SqlBuilder();
		sBuilder.append(selectFields);
		sBuilder.append(SQL_FROM).append(tableName).append(" ");
		sBuilder.append(SQL_WHERE);
		sBuilder.append(WHERE_FCPTASKID, taskId);
		sBuilder.append(WHERE_AND);
		// Same query and mapping as queryWaitBillBatchTask, but filtered to status B, with the
		// same row limit and desc fields likewise left unset.
		sBuilder.append(WHERE_FSTATUS, CtCpBillBatchTaskStatus.B.name());
		List<CtCpBillBatchTask> ctCpBillBatchTasks = new ArrayList<>(8);
		try (
				DataSet dataset = DB.queryDataSet("algo-queryBillBatchTaskByTaskId", new DBRoute(dbRoute), sBuilder);
		) {
			int i = 0;
			for (Iterator<Row> iter = dataset.iterator(); iter.hasNext(); ) {
				Row rs = iter.next();
				Long id = rs.getLong(0);
				Long cpTaskId = rs.getLong(1);
				String status = rs.getString(2);
				Integer totalNum = rs.getInteger(3);
				Integer successNum = rs.getInteger(4);
				Integer failNum = rs.getInteger(5);
				Date createTime = rs.getDate(6);
				Date updateTime = rs.getDate(7);

				CtCpBillBatchTask ctCpBillTask = new CtCpBillBatchTask();
				ctCpBillTask.setId(id);
				ctCpBillTask.setCpTaskId(cpTaskId);
				ctCpBillTask.setStatus(status);
				ctCpBillTask.setTotalNum(totalNum);
				ctCpBillTask.setSuccessNum(successNum);
				ctCpBillTask.setFailNum(failNum);
				ctCpBillTask.setCreateTime(createTime);
				ctCpBillTask.setUpdateTime(updateTime);
				ctCpBillBatchTasks.add(ctCpBillTask);
				i++;
				// 至少取一条，最多取top条
				if (i > top - 1) {
					break;
				}
			}
		}
		return ctCpBillBatchTasks;
	}

	/**
	 * 检查是否所有子任务都已完成；全成功，全失败，部分失败等
	 */
	public static boolean isAllFinsh(Long taskId, String dbRoute, String tableName) {
		SqlBuilder sBuilder = new SqlBuilder();
		sBuilder.append(selectFields);
		sBuilder.append(SQL_FROM).append(tableName).append(" ");
		sBuilder.append(SQL_WHERE);
		sBuilder.append(WHERE_FCPTASKID, taskId);
		sBuilder.append(WHERE_AND);
		// appendIn builds an IN list of status A and B, the two states counted as not finished.
		sBuilder.appendIn(FIELD_FSTATUS, new Object[]{CtCpBillBatchTaskStatus.A.name(),CtCpBillBatchTaskStatus.B.name()});
		try (
				DataSet rows = DB.queryDataSet("algo-queryBillBatchTaskByTaskId", new DBRoute(dbRoute), sBuilder);
		) {
			// One matching row is enough to answer false, so the loop returns on its first pass;
			// with no matching rows, including a task that has no subtasks at all, the result is
			// true.
			for (Iterator<Row> iter = rows.iterator(); iter.hasNext(); ) {
				Row rs = iter.next();
				return false;
			}
		}
		return true;
	}

	/**
	 * 所有子任务完成后更新比对任务状态
	 */
	public static void upFinshStatus(Long taskId, String dbRoute, String tableName) {
		boolean isFinsh = isAllFinsh(taskId, dbRoute, tableName);
		// Nothing happens while any subtask is still in A or B, so the parent task reaches S only
		// on a call made after the last subtask has left those states.
		if (isFinsh) {
			CtCpTask ctCpTask = new CtCpTask();
			// Only id and status are filled on the CtCpTask handed to CtCpTaskService.updateTask.
			ctCpTask.setId(taskId);
			ctCpTask.setStatus(CtCpTaskStatus.S.name());
			List<CtCpTask> ctCpTasks = new ArrayList<>();
			ctCpTasks.add(ctCpTask);
			CtCpTaskService.updateTask(ctCpTasks);
		}
	}

	/**
	 * 根据任务id查询详细的任务数据
	 */
	public static List<CtCpBillBatchTask> queryBillBatchTaskByTaskId(Long taskId, String dbRoute, String tableName) {
		// Returns every subtask of one task whatever its status, with no row limit, mapping the
		// same columns as queryBillTask except desc and desc_tag.
		SqlBuilder sBuilder = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>();
		sBuilder.append(selectFields);
		sBuilder.append(SQL_FROM).append(tableName).append(" ");
		sBuilder.append(SQL_WHERE);
		sBuilder.append(WHERE_FCPTASKID);
		params.add(new SqlParameter(FIELD_FCPTASKID, Types.BIGINT, taskId));
		sBuilder.append(" ", params.toArray(new Object[params.size()]));

		ResultSetHandler<List<CtCpBillBatchTask>> action = new ResultSetHandler<List<CtCpBillBatchTask>>() {
			@Override
			public List<CtCpBillBatchTask> handle(ResultSet rs) throws SQLException {
				List<CtCpBillBatchTask> rows = new ArrayList<>(16);
				while (rs.next()) {
					Long id = rs.getLong(1);
					Long cpTaskId = rs.getLong(2);
					String status = rs.getString(3);
					Integer totalNum = rs.getInt(4);
					Integer successNum = rs.getInt(5);
					Integer failNum = rs.getInt(6);
					Date createTime = rs.getTimestamp(7);
					Date updateTime = rs.getTimestamp(8);
					CtCpBillBatchTask ctCpBillTask = new CtCpBillBatchTask();
					ctCpBillTask.setId(id);
					ctCpBillTask.setCpTaskId(cpTaskId);
					ctCpBillTask.setStatus(status);
					ctCpBillTask.setTotalNum(totalNum);
					ctCpBillTask.setSuccessNum(successNum);
					ctCpBillTask.setFailNum(failNum);
					ctCpBillTask.setCreateTime(createTime);
					ctCpBillTask.setUpdateTime(updateTime);
					rows.add(ctCpBillTask);
				}
				return rows;
			}
		};
		List<CtCpBillBatchTask> ctCpBillTaskList = DB.query(new DBRoute(dbRoute), sBuilder, action);
		if (CollectionUtils.isEmpty(ctCpBillTaskList)) {
			return new ArrayList<>();
		}
		return ctCpBillTaskList;
	}
	/**
	 * 更新单个子任务
	 */
	public static void updateBillBatchTask(CtCpBillBatchTask ctCpBillBatchTask, MainEntityType mainType) {
		// Wraps the single subtask in a list so both overloads share one update path and the same
		// timestamp rule.
		List<CtCpBillBatchTask> ctCpBillBatchTasks=new ArrayList<>();
		ctCpBillBatchTasks.add(ctCpBillBatchTask);
		updateBillBatchTask(ctCpBillBatchTasks,mainType);
	}

	/**
	 * 更新比对任务
	 */
	public static void updateBillBatchTask(List<CtCpBillBatchTask> cpBillTasks, MainEntityType mainType) {
		List<DynamicObject> dynamicObjects = new ArrayList<>(16);
		// One timestamp is taken before the loop, so every row in the batch gets the same update
		// time.
		Date now = new Date();
		for (CtCpBillBatchTask ctCpBillTask : cpBillTasks) {
			DynamicObject obj = new DynamicObject(mainType);
			// id is always set and identifies the row to update; each other field is set only when
			// its value is non-blank.
			obj.set(KEY_ID, ctCpBillTask.getId());
			obj.set(KEY_UPDATETIME, now);
			if (StringUtils.isNotBlank(ctCpBillTask.getStatus())) {
				obj.set(KEY_STATUS, ctCpBillTask.getStatus());
			}
			if (StringUtils.isNotBlank(ctCpBillTask.getTotalNum())) {
				obj.set(KEY_TOTALNUM, ctCpBillTask.getTotalNum());
			}
			if (StringUtils.isNotBlank(ctCpBillTask.getSuccessNum())) {
				obj.set(KEY_SUCCESSNUM, ctCpBillTask.getSuccessNum());
			}
			if (StringUtils.isNotBlank(ctCpBillTask.getFailNum())) {
				obj.set(KEY_FAILNUM, ctCpBillTask.getFailNum());
			}
			if (StringUtils.isNotBlank(ctCpBillTask.getDesc())) {
				obj.set(KEY_DESC, ctCpBillTask.getDesc());
			}
			if (StringUtils.isNotBlank(ctCpBillTask.getDesc_tag())) {
				obj.set(KEY_DESC_TAG, ctCpBillTask.getDesc_tag());
			}
			dynamicObjects.add(obj);
		}
		// An empty input list ends here without calling SaveServiceHelper.
		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}
		SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
	}
}
