/*
 * Reads and writes compare bill task rows for a comparison job. New tasks and partial updates go
 * through the entity layer, while reads use hand-built SQL against a table name and database route
 * that the caller passes in. Query methods share the column lists and WHERE fragments held in the
 * constants, and their result-set handlers read columns by position, so those lists and the
 * handlers must change together. The summary methods keep only the row with the largest fid for
 * each scheme, target tenant, target account and source bill among the given task ids. They then
 * count those rows by status, and a retry status of S overrides the row's own status.
 */
package kd.bos.ctcompare.service.task;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskTenantSummary;
import kd.bos.ctcompare.entity.task.CtCpBillTask;
import kd.bos.ctcompare.enums.CtCpBillReTryStatus;
import kd.bos.ctcompare.enums.CtCpBillTaskStatus;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtCpBillTaskService {
    private static final String FORMID_BILLCPTASK = "bos_ctcompare_billtask";
    /**
     * Property names on the bill task entity; buildDyObject and updateBillTask set values under
     * these keys on DynamicObject instances of the caller's MainEntityType.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_CPTASKID = "cptaskid";
    private static final String KEY_CPSCHEMEID = "cpschemeid";
    private static final String KEY_SENTITYKEY = "sentitykey";
    private static final String KEY_SBILLID = "sbillid";
    private static final String KEY_SBILLNO = "sbillno";
    private static final String KEY_TTENANTID = "ttenantid";
    private static final String KEY_TACCOUNTID = "taccountid";//新增的时候赋值
    private static final String KEY_TENTITYKEY = "tentitykey";
    private static final String KEY_TBILLID = "tbillid";
    private static final String KEY_TBILLNO = "tbillno";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CPRST = "cprst";
    private static final String KEY_CPRST_TAG = "cprst_tag";
    private static final String KEY_BATCHNO = "batchno";
    private static final String KEY_OPUSER = "opuser"; //赋值
    private static final String KEY_CREATETIME = "createtime";//赋值
    private static final String KEY_UPDATETIME = "updatetime";//赋值
    private static final String KEY_DESC = "desc";
    private static final String KEY_DESC_TAG = "desc_tag";
    private static final String KEY_CPSCHEMEVER = "cpschemever";

    /**
     * The 19 columns are read by position 1 to 19 in queryBillTaskById, so adding, removing or
     * reordering one shifts every later read there.
     */
    private static final String selectAllFields = "SELECT " +
            "fid,fcptaskid,fcpschemeid,fsentitykey,fsbillno,fsbillid,fttenantid,ftaccountid,ftentitykey,ftbillid,ftbillno,fstatus,fbatchno,fcprst,fcprst_tag,fcreatetime,fdesc,fdesc_tag,fcpschemever";

    /**
     * Six columns read by position 1 to 6 in queryBillTask and queryBillTaskByBatchNos; their
     * order must match those handlers.
     */
    private static final String selectFields = "SELECT fid,fcpschemeid,fsbillid,ftbillid,fstatus,fbatchno ";
    private static final String selectFieldsForSummaryById = "SELECT fid,fcpschemeid,fttenantid,ftaccountid,fsbillid ";
    /**
     * Head of the summary subquery: with the group by on scheme, target tenant, target account and
     * source bill that follows it, it keeps the largest fid of each group, so only one row per
     * group reaches the outer query.
     */
    private static final String selectFidForSummary = "SELECT max(fid) fid ";

    /**
     * The summary methods read these DataSet columns counting from zero, so position 4 is fstatus,
     * 5 fttenantid, 6 ftaccountid and 7 ftrystatus.
     */
    private static final String selectFieldsForSummary = "SELECT fid,fcpschemeid,fsbillid,ftbillid,fstatus,fttenantid,ftaccountid,ftrystatus ";

    /**
     * The aliases give each column its entity property name, so DataSet consumers can read fields
     * by those names instead of by position.
     */
    private static final String selectFieldsForSummaryForDataSet = "SELECT fid id,fcptaskid cptaskid,fcpschemeid cpschemeid,fsentitykey sentitykey,fsbillno sbillno,fsbillid sbillid,fttenantid ttenantid,ftaccountid taccountid,ftentitykey tentitykey,ftbillno tbillno,fstatus status,fcreatetime createtime";

    private static final String SQL_FROM = "FROM ";
    private static final String SQL_WHERE = "WHERE ";

    /**
     * Only values are bound through placeholders like this one; table names are joined into the
     * SQL text directly.
     */
    private static final String WHERE_FBATCHNO = "FBATCHNO = ? ";
    private static final String FIELD_FBATCHNO = "FBATCHNO";

    private static final String WHERE_FCPTASKID = "FCPTASKID = ? ";
    private static final String FIELD_FCPTASKID = "FCPTASKID";

    private static final String FIELD_FSTATUS = "FSTATUS";

    /**
     * Used only by getBillTaskSummaryDataSet to leave out rows whose retry status equals the bound
     * value.
     */
    private static final String WHERE_FTRYSTATUS = "ftrystatus <> ? ";

    private static final String WHERE_FID = "FID = ? ";
    private static final String FIELD_FID = "FID";

    /**
     * Converts every task with buildDyObject and writes the whole list in one
     * BusinessDataWriter.save call instead of saving row by row.
     */
    public static void addCpBillTasks( MainEntityType mainType, List<CtCpBillTask> ctCpBillTasks){
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        for (CtCpBillTask ctCpBillTask: ctCpBillTasks) {
            DynamicObject obj = CtCpBillTaskService.buildDyObject(mainType,ctCpBillTask);
            dynamicObjects.add(obj);
        }
        BusinessDataWriter.save(mainType,dynamicObjects.toArray());
    }

    /**
     * Copies only non-blank task values onto a new entity object and leaves every other property
     * unset. cprst_tag and desc are never set here.
     */
    private static DynamicObject buildDyObject(MainEntityType mainType, CtCpBillTask ctCpBillTask) {
        DynamicObject obj = new DynamicObject(mainType);

        if(StringUtils.isNotBlank(ctCpBillTask.getId())){
            obj.set(KEY_ID, ctCpBillTask.getId());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getCpTaskId())){
            obj.set(KEY_CPTASKID, ctCpBillTask.getCpTaskId());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.getCpSchemeId())){
            obj.set(KEY_CPSCHEMEID, ctCpBillTask.getCpSchemeId());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getSentityKey())){
            obj.set(KEY_SENTITYKEY, ctCpBillTask.getSentityKey());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getsBillId())){
            obj.set(KEY_SBILLID, ctCpBillTask.getsBillId());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.getsBillNo())){
            obj.set(KEY_SBILLNO, ctCpBillTask.getsBillNo());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.gettTenantId())){
            obj.set(KEY_TTENANTID, ctCpBillTask.gettTenantId());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.gettAccountId())){
            obj.set(KEY_TACCOUNTID, ctCpBillTask.gettAccountId());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.getTentityKey())) {
            obj.set(KEY_TENTITYKEY, ctCpBillTask.getTentityKey());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.gettBillId())){
            obj.set(KEY_TBILLID, ctCpBillTask.gettBillId());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.gettBillNo())){
            obj.set(KEY_TBILLNO, ctCpBillTask.gettBillNo());
        }

        if(StringUtils.isNotEmpty(ctCpBillTask.getStatus())){
            obj.set(KEY_STATUS, ctCpBillTask.getStatus());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getCprst())){
            obj.set(KEY_CPRST, ctCpBillTask.getCprst());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getBatchNo())){
            obj.set(KEY_BATCHNO, ctCpBillTask.getBatchNo());
        }

        // The task's opuser is only checked for presence; the value stored is always the id of the
        // user on the current request.
        if(StringUtils.isNotBlank(ctCpBillTask.getOpUser())){
            obj.set(KEY_OPUSER, RequestContext.get().getCurrUserId());
        }

        // createtime and updatetime work the same way: a non-blank value in the task stores the
        // current time, not the task's own value.
        if(StringUtils.isNotBlank(ctCpBillTask.getCreateTime())){
            obj.set(KEY_CREATETIME, new Date());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getUpdateTime())){
            obj.set(KEY_UPDATETIME, new Date());
        }

        if(StringUtils.isNotBlank(ctCpBillTask.getDesc_tag())){
            obj.set(KEY_DESC_TAG, ctCpBillTask.getDesc_tag());
        }
        if(StringUtils.isNotBlank(ctCpBillTask.getCpSchemeVer())){
            obj.set(KEY_CPSCHEMEVER, ctCpBillTask.getCpSchemeVer());
        }

        return obj;
    }

    /**
     * Loads the short view of every task row in one batch, with the batch number bound as a
     * BIGINT. When the query gives no rows the caller gets a new empty list.
     */
    public static List<CtCpBillTask> queryBillTask(Long batchNo, String dbRouteKey, String tableName){
        SqlBuilder sBuilder = new SqlBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(selectFields);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.append(WHERE_FBATCHNO);
        params.add(new SqlParameter(FIELD_FBATCHNO,Types.BIGINT,batchNo));
        // Appending a blank together with the parameter array attaches the parameters to the
        // builder, so the ? placeholders are bound rather than written into the SQL.
        sBuilder.append(" ", params.toArray(new Object[params.size()]));//预编译

        ResultSetHandler<List<CtCpBillTask>> action = new ResultSetHandler<List<CtCpBillTask>>() {
            @Override
            public List<CtCpBillTask> handle(ResultSet rs) throws SQLException {
                List<CtCpBillTask> rows = new ArrayList<>(16);
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String cpschemeId = rs.getString(2);
                    // getLong returns 0 for a SQL NULL, so a missing source bill id arrives as 0.
                    Long sbillId = rs.getLong(3);
                    Long tbillId = null;
                    // The target bill id is read as a string first so that an empty column stays
                    // null instead of turning into 0 through getLong.
                    if(StringUtils.isNotBlank(rs.getString(4))) {
                        tbillId = rs.getLong(4);
                    }
                    String status = rs.getString(5);
                    Long batchNo = rs.getLong(6);

                    CtCpBillTask ctCpBillTask = new CtCpBillTask();
                    ctCpBillTask.setId(id);
                    ctCpBillTask.setCpSchemeId(cpschemeId);
                    ctCpBillTask.setsBillId(sbillId);
                    ctCpBillTask.settBillId(tbillId);
                    ctCpBillTask.setStatus(status);
                    ctCpBillTask.setBatchNo(batchNo);

                    rows.add(ctCpBillTask);
                }
                return rows;
            }
        };
        List<CtCpBillTask> ctCpBillTaskList = DB.query(new DBRoute(dbRouteKey), sBuilder, action);
        if(CollectionUtils.isEmpty(ctCpBillTaskList)){
            return new ArrayList<CtCpBillTask>();
        }
        return ctCpBillTaskList;


    }

    /**
     * Sets the retry status and update time on all rows for the given source bills under one
     * scheme and source entity, matching the bill ids as strings in an IN list. Returns the number
     * of rows changed, or 0 without touching the database when billIds is empty.
     */
    public static int updateTryStatus(String dbRouteKey, String tableName, String sEntityKey, String cpSchemeId, List<Long> billIds,String status) {
        if (CollectionUtils.isEmpty(billIds)) return 0;
        SqlBuilder sBuilder = new SqlBuilder();
        List<String> ids = billIds.stream().map(String::valueOf).collect(Collectors.toList());
        sBuilder.append("update ");
        sBuilder.append(tableName);
        sBuilder.append(" set ftrystatus = ?",status);
        sBuilder.append(",fupdatetime = ?", new Date());

        sBuilder.append(" where ");
        sBuilder.appendIn("fsbillid",ids.toArray());

        sBuilder.append(" and ");
        sBuilder.append("fcpschemeid = ?", cpSchemeId);

        sBuilder.append(" and ");
        sBuilder.append("fsentitykey = ?", sEntityKey);

        // TX.requiresNew opens a transaction of its own, so this update is kept apart from any
        // transaction the caller is in; try-with-resources closes the handle after DB.update
        // returns.
        try(TXHandle h = TX.requiresNew()) {
            return DB.update(new DBRoute(dbRouteKey), sBuilder);
        }
    }

    /**
     * Reads every stored column of one row by primary key. When no row matches it returns a new,
     * empty CtCpBillTask rather than null, so callers must check its fields, not null, to detect a
     * miss.
     */
    public static CtCpBillTask queryBillTaskById(Long id, String dbRouteKey, String tableName) {
        SqlBuilder sBuilder = new SqlBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(selectAllFields);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.append(WHERE_FID);
        params.add(new SqlParameter(FIELD_FID, Types.BIGINT, id));
        sBuilder.append(" ", params.toArray(new Object[params.size()]));//预编译

        ResultSetHandler<List<CtCpBillTask>> action = new ResultSetHandler<List<CtCpBillTask>>() {
            @Override
            public List<CtCpBillTask> handle(ResultSet rs) throws SQLException {
                List<CtCpBillTask> rows = new ArrayList<>(16);
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    // fcptaskid, fsbillid, fbatchno and cpschemever are read with getLong, so NULL
                    // values in those columns arrive as 0.
                    Long fcptaskid = rs.getLong(2);
                    String cpschemeId = rs.getString(3);
                    String fsentitykey = rs.getString(4);
                    String fsbillno = rs.getString(5);
                    Long fsbillid = rs.getLong(6);
                    String fttenantid = rs.getString(7);
                    String ftaccountid = rs.getString(8);
                    String ftentitykey = rs.getString(9);
                    // Same blank check as in queryBillTask, so an empty target bill id stays null
                    // rather than becoming 0.
                    Long ftbillid = null;
                    if (StringUtils.isNotBlank(rs.getString(10))) {
                        ftbillid = rs.getLong(10);
                    }
                    String tbillno = rs.getString(11);
                    String fstatus = rs.getString(12);
                    Long fbatchno = rs.getLong(13);
                    String fcprst = rs.getString(14);
                    String fcprst_tag = rs.getString(15);
                    Date fcreatetime = rs.getTimestamp(16);
                    String fdesc = rs.getString(17);
                    String fdesc_tag = rs.getString(18);
                    Long cpSchemeVer = rs.getLong(19);

                    CtCpBillTask ctCpBillTask = new CtCpBillTask();
                    ctCpBillTask.setId(id);
                    ctCpBillTask.setCpSchemeId(cpschemeId);
                    ctCpBillTask.setCpTaskId(fcptaskid);
                    ctCpBillTask.setSentityKey(fsentitykey);
                    ctCpBillTask.setsBillId(fsbillid);
                    ctCpBillTask.setsBillNo(fsbillno);
                    ctCpBillTask.settTenantId(fttenantid);
                    ctCpBillTask.setTentityKey(ftentitykey);
                    ctCpBillTask.settAccountId(ftaccountid);
                    ctCpBillTask.settBillNo(tbillno);
                    ctCpBillTask.setCprst(fcprst);
                    ctCpBillTask.setCprst_tag(fcprst_tag);
                    ctCpBillTask.setCreateTime(fcreatetime);
                    ctCpBillTask.settBillId(ftbillid);
                    ctCpBillTask.setStatus(fstatus);
                    ctCpBillTask.setBatchNo(fbatchno);
                    ctCpBillTask.setDesc(fdesc);
                    ctCpBillTask.setDesc_tag(fdesc_tag);
                    ctCpBillTask.setCpSchemeVer(cpSchemeVer);

                    rows.add(ctCpBillTask);
                }
                return rows;
            }
        };

        List<CtCpBillTask> ctCpBillTaskList = DB.query(new DBRoute(dbRouteKey), sBuilder, action);
        if (CollectionUtils.isEmpty(ctCpBillTaskList)) {
            return new CtCpBillTask();
        }
        return ctCpBillTaskList.get(0);
    }


    /**
     * Same read as queryBillTask across several batches. One batch uses a bound equality, and more
     * than one uses an IN list on FBATCHNO, which leaves params empty. Example: [7] gives FBATCHNO
     * = ? with 7 bound, while [7, 8] gives an IN over both values.
     */
    public static List<CtCpBillTask> queryBillTaskByBatchNos(List<Long> batchNos, String dbRouteKey, String tableName) {
        SqlBuilder sBuilder = new SqlBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(selectFields);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        if (batchNos.size() == 1) {
            sBuilder.append(WHERE_FBATCHNO);
            params.add(new SqlParameter(FIELD_FBATCHNO, Types.BIGINT, batchNos.get(0)));
        } else {
            sBuilder.appendIn(FIELD_FBATCHNO, batchNos.toArray());
        }
        // Attaches the single-batch parameter when one was added; in the IN branch the array is
        // empty.
        sBuilder.append(" ", params.toArray(new Object[params.size()]));//预编译

        ResultSetHandler<List<CtCpBillTask>> action = new ResultSetHandler<List<CtCpBillTask>>() {
            @Override
            public List<CtCpBillTask> handle(ResultSet rs) throws SQLException {
                List<CtCpBillTask> rows = new ArrayList<>(16);
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String cpschemeId = rs.getString(2);
                    Long sbillId = rs.getLong(3);
                    Long tbillId = null;
                    if (StringUtils.isNotBlank(rs.getString(4))) {
                        tbillId = rs.getLong(4);
                    }
                    String status = rs.getString(5);
                    Long batchNo = rs.getLong(6);

                    CtCpBillTask ctCpBillTask = new CtCpBillTask();
                    ctCpBillTask.setId(id);
                    ctCpBillTask.setCpSchemeId(cpschemeId);
                    ctCpBillTask.setsBillId(sbillId);
                    ctCpBillTask.settBillId(tbillId);
                    ctCpBillTask.setStatus(status);
                    ctCpBillTask.setBatchNo(batchNo);

                    rows.add(ctCpBillTask);
                }
                return rows;
            }
        };
        List<CtCpBillTask> ctCpBillTaskList = DB.query(new DBRoute(dbRouteKey), sBuilder, action);
        if (CollectionUtils.isEmpty(ctCpBillTaskList)) {
            return new ArrayList<CtCpBillTask>();
        }
        return ctCpBillTaskList;
    }

    /**
     * 统计比对数量
     */
    public static CtCpBillTaskSummary getBillTaskSummary(List<Long> taskIds, String dbRouteKey, String tableName) {
        // Counts one row per scheme, target tenant, target account and source bill group among
        // taskIds, taking the row with the largest fid. Example: a source bill checked twice under
        // the same scheme and target account, with fids 10 and 12, is counted once, from row 12.
        CtCpBillTaskSummary ctCpBillTaskSummary = new CtCpBillTaskSummary();
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append(selectFieldsForSummary);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.append(" fid in");
        sBuilder.append("(");
        sBuilder.append(selectFidForSummary);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.appendIn(FIELD_FCPTASKID, taskIds.toArray());
        sBuilder.append(" group by fcpschemeid,fttenantid,ftaccountid,fsbillid");
        sBuilder.append(")");

        // try-with-resources closes the DataSet once counting ends.
        try (DataSet dataset = DB.queryDataSet("algo-countByTaskIds", new DBRoute(dbRouteKey), sBuilder)) {
            for (Iterator<Row> iter = dataset.iterator(); iter.hasNext(); ) {
                Row rs = iter.next();
                String status = rs.getString(4);
                String tryStatus = rs.getString(7);
                // A retry status of S takes precedence over fstatus, so the row counts as a
                // success even when its compare status is E or F.
                if (StringUtils.isNotBlank(tryStatus) && tryStatus.equals(CtCpBillReTryStatus.S.name())) {
                    ctCpBillTaskSummary.setSuccessCount(ctCpBillTaskSummary.getSuccessCount() + 1);
                } else {
                    // Otherwise N counts toward noDownBillCount, E and F both toward
                    // exceptionCount, and S toward successCount; any other status is counted
                    // nowhere. fstatus must not be null on this path because equals is called on
                    // it.
                    if (status.equals(CtCpBillTaskStatus.N.name())) {
                        ctCpBillTaskSummary.setNoDownBillCount(ctCpBillTaskSummary.getNoDownBillCount() + 1);
                    } else if (status.equals(CtCpBillTaskStatus.E.name())) {
                        ctCpBillTaskSummary.setExceptionCount(ctCpBillTaskSummary.getExceptionCount() + 1);
                    } else if (status.equals(CtCpBillTaskStatus.F.name())) {
                        ctCpBillTaskSummary.setExceptionCount(ctCpBillTaskSummary.getExceptionCount() + 1);
                    } else if (status.equals(CtCpBillTaskStatus.S.name())) {
                        ctCpBillTaskSummary.setSuccessCount(ctCpBillTaskSummary.getSuccessCount() + 1);
                    }
                }
            }
        }
        return ctCpBillTaskSummary;
    }

    @Deprecated
    public static DataSet getBillTaskSummaryDataSet(List<Long> taskIds, String dbRouteKey, String tableName, CtCpBillSummaryArgs ctCpBillSummaryArgs) {
        // Returns the rows with the largest fid in each group, using the entity property aliases
        // and optionally narrowed to the statuses in the args, without rows whose retry status is
        // S. The caller receives the open DataSet and must close it.
        String[] status = ctCpBillSummaryArgs.getStatus();
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append(selectFieldsForSummaryForDataSet);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.append(" fid in");
        sBuilder.append("(");
        sBuilder.append(selectFidForSummary);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.appendIn(FIELD_FCPTASKID, taskIds.toArray());
        sBuilder.append(" group by fcpschemeid,fttenantid,ftaccountid,fsbillid");
        sBuilder.append(")");
        // With no statuses in the args, rows of every status are kept.
        if (ArrayUtils.isNotEmpty(status)) {
            sBuilder.append(" and ");
            sBuilder.appendIn(FIELD_FSTATUS, status);
        }
        sBuilder.append(" and ");
        sBuilder.append(WHERE_FTRYSTATUS, CtCpBillReTryStatus.S.name());
        return DB.queryDataSet("algo-countByTaskIds", new DBRoute(dbRouteKey), sBuilder);
    }

    /**
     * Applies the same largest-fid counting as getBillTaskSummary, but keeps a separate summary
     * for each target tenant and account.
     */
    public static CtCpBillTaskTenantSummary getBillTaskTenantSummary(List<Long> taskIds, String dbRouteKey, String tableName) {
        CtCpBillTaskTenantSummary ctCpBillTaskTenantSummary = new CtCpBillTaskTenantSummary();
        SqlBuilder sBuilder = new SqlBuilder();
        sBuilder.append(selectFieldsForSummary);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.append(" fid in");
        sBuilder.append("(");
        sBuilder.append(selectFidForSummary);
        sBuilder.append(SQL_FROM).append(tableName).append(" ");
        sBuilder.append(SQL_WHERE);
        sBuilder.appendIn(FIELD_FCPTASKID, taskIds.toArray());
        sBuilder.append(" group by fcpschemeid,fttenantid,ftaccountid,fsbillid");
        sBuilder.append(")");

        //key:tanant+account  value:countNum as field value
        Map<CtCpTanantInfo, CtCpBillTaskSummary> countMap = new HashMap<>();

        // The first row for a tenant and account pair creates a summary with a count of 1 in the
        // matching field, and later rows add 1 to that stored summary. Rows are merged only as far
        // as CtCpTanantInfo's equals and hashCode treat two keys as equal. Example: rows with
        // status N and E, plus one with retry status S, for one pair give noDownBillCount 1,
        // exceptionCount 1 and successCount 1.
        try (DataSet dataset = DB.queryDataSet("algo-getBillTaskTenantSummary", new DBRoute(dbRouteKey), sBuilder)) {
            for (Iterator<Row> iter = dataset.iterator(); iter.hasNext(); ) {
                Row rs = iter.next();
                String status = rs.getString(4);
                String tTenantId = rs.getString(5);
                String tAccountId = rs.getString(6);
                String tryStatus = rs.getString(7);
                CtCpTanantInfo ctCpTanantInfo = new CtCpTanantInfo(tTenantId, tAccountId);

                if (countMap.containsKey(ctCpTanantInfo)) {
                    if (StringUtils.isNotBlank(tryStatus) && tryStatus.equals(CtCpBillReTryStatus.S.name())) {
                        countMap.get(ctCpTanantInfo).setSuccessCount(countMap.get(ctCpTanantInfo).getSuccessCount() + 1);
                    } else {
                        if (status.equals(CtCpBillTaskStatus.N.name())) {
                            countMap.get(ctCpTanantInfo).setNoDownBillCount(countMap.get(ctCpTanantInfo).getNoDownBillCount() + 1);
                        } else if (status.equals(CtCpBillTaskStatus.E.name())) {
                            countMap.get(ctCpTanantInfo).setExceptionCount(countMap.get(ctCpTanantInfo).getExceptionCount() + 1);
                        } else if (status.equals(CtCpBillTaskStatus.F.name())) {
                            countMap.get(ctCpTanantInfo).setExceptionCount(countMap.get(ctCpTanantInfo).getExceptionCount() + 1);
                        } else if (status.equals(CtCpBillTaskStatus.S.name())) {
                            countMap.get(ctCpTanantInfo).setSuccessCount(countMap.get(ctCpTanantInfo).getSuccessCount() + 1);
                        }
                    }
                } else {
                    // A row whose status matches no branch still creates an entry for its pair,
                    // but raises no count here.
                    CtCpBillTaskSummary ctCpBillTaskSummary = new CtCpBillTaskSummary();
                    if (StringUtils.isNotBlank(tryStatus) && tryStatus.equals(CtCpBillReTryStatus.S.name())) {
                        ctCpBillTaskSummary.setSuccessCount(1);
                    } else {
                        if (status.equals(CtCpBillTaskStatus.N.name())) {
                            ctCpBillTaskSummary.setNoDownBillCount(1);
                        } else if (status.equals(CtCpBillTaskStatus.E.name())) {
                            ctCpBillTaskSummary.setExceptionCount(1);
                        } else if (status.equals(CtCpBillTaskStatus.F.name())) {
                            ctCpBillTaskSummary.setExceptionCount(1);
                        } else if (status.equals(CtCpBillTaskStatus.S.name())) {
                            ctCpBillTaskSummary.setSuccessCount(1);
                        }
                    }
                    countMap.put(ctCpTanantInfo, ctCpBillTaskSummary);
                }
            }
        }

        ctCpBillTaskTenantSummary.setTenantBillTaskSummaryMap(countMap);
        return ctCpBillTaskTenantSummary;
    }

    /**
     * Builds partial entity objects keyed by id and passes them to SaveServiceHelper.update, so
     * each task must carry the id of an existing row. Only non-blank target bill id, target bill
     * number, status, cprst_tag and desc_tag are set. Every object gets the same update time,
     * taken once before the loop.
     */
    public static void updateBillTask(List<CtCpBillTask> cpBillTasks, MainEntityType mainType) {
        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        Date now = new Date();
        for (CtCpBillTask ctCpBillTask : cpBillTasks) {
            DynamicObject obj = new DynamicObject(mainType);
            obj.set(KEY_ID, ctCpBillTask.getId());//根据ID更新
            obj.set(KEY_UPDATETIME, now);

            if (StringUtils.isNotBlank(ctCpBillTask.gettBillId())) {
                obj.set(KEY_TBILLID, ctCpBillTask.gettBillId());
            }
            if (StringUtils.isNotBlank(ctCpBillTask.gettBillNo())) {
                obj.set(KEY_TBILLNO, ctCpBillTask.gettBillNo());
            }
            if (StringUtils.isNotBlank(ctCpBillTask.getStatus())) {
                obj.set(KEY_STATUS, ctCpBillTask.getStatus());
            }
            if (StringUtils.isNotBlank(ctCpBillTask.getCprst_tag())) {
                obj.set(KEY_CPRST_TAG, ctCpBillTask.getCprst_tag());
            }
            if (StringUtils.isNotBlank(ctCpBillTask.getDesc_tag())) {
                obj.set(KEY_DESC_TAG, ctCpBillTask.getDesc_tag());
            }
            dynamicObjects.add(obj);
        }
        // An empty input list returns here without calling the update service.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }
}
