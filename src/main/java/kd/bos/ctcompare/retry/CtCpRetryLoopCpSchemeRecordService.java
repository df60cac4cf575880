/*
 * Reads the pending (status A) retry rows of one compare scheme as a stream and feeds them to the
 * next handler in batches of 100. The scheme's rule metadata is loaded once up front and passed
 * along with every batch. It is the second link of the chain built in
 * CtCpRetryServiceHelper.autoPushCpData and needs its next handler set before loopCpSchemeRecord
 * runs.
 */
package kd.bos.ctcompare.retry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.enums.CtCpBillReTryStatus;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import org.apache.commons.collections.CollectionUtils;

public class CtCpRetryLoopCpSchemeRecordService implements ICtCpRetryService {

	private final static String FORMID_BILLRETRY = "bos_ctcp_retry";
	/**
	 * Column order matters: the row readers below fetch by position, from id at 0 to updatetime at
	 * 7.
	 */
	private final static String selectSQLString = "id,cpscheme,billid,status,desc,desc_tag,createtime,updatetime";
	private ICtCpRetryService nextHandler;
	private String cpSchemeId;

	public CtCpRetryLoopCpSchemeRecordService(String cpSchemeId) {
		this.cpSchemeId = cpSchemeId;
	}

	@Override
	public void setNextHandler(final ICtCpRetryService nextHandler) {
		this.nextHandler = nextHandler;
	}

	@Override
	public void loopCpSchemeRecord() {
		// 通过DataSet取出指定比对方案待重发的[bos_ctcp_retry]记录
		List<QFilter> qFilters = new ArrayList<>(16);
		CtCpRuleMetadata ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(cpSchemeId, false);
		qFilters.add(new QFilter(CtCpBillReTryService.KEY_CPSCHEME, "=", cpSchemeId));
		qFilters.add(new QFilter(CtCpBillReTryService.KEY_STATUS, "=", CtCpBillReTryStatus.A.name()));
		ORM orm = ORM.create();
		int i = 0;
		List<CtCpBillReTry> ctCpBillReTries = new ArrayList<>(16);
		try (DataSet ds = orm.queryDataSet(this.getClass().getName(), FORMID_BILLRETRY, selectSQLString,
				qFilters.toArray(new QFilter[0]))) {
			// 分批处理,每批100条
			while (ds.hasNext()) {
				Row row = ds.next();
				CtCpBillReTry ctCpBillReTry = new CtCpBillReTry();
				ctCpBillReTry.setId(row.getLong(0));
				ctCpBillReTry.setCpScheme(row.getString(1));
				ctCpBillReTry.setBillId(row.getLong(2));
				ctCpBillReTry.setStatus(row.getString(3));
				ctCpBillReTry.setDesc(row.getString(4));
				ctCpBillReTry.setDesc_tag(row.getString(5));
				ctCpBillReTry.setCreateTime(row.getDate(6));
				ctCpBillReTry.setUpdateTime(row.getDate(7));
				ctCpBillReTries.add(ctCpBillReTry);
				++i;
				// Hands off when the 100th row is added, so 250 rows go out as 100, 100 and 50.
				// The same list is cleared after each call returns, so the next handler must
				// finish with it before returning.
				if (i > 99) {
					this.nextHandler.setTryUser(ctCpBillReTries, ctCpRuleMetadata);
					i = 0;
					ctCpBillReTries.clear();
				}
			}
			if (CollectionUtils.isNotEmpty(ctCpBillReTries)) {
				this.nextHandler.setTryUser(ctCpBillReTries, ctCpRuleMetadata);
			}
		} catch (RuntimeException e) {
			// Any runtime failure from the query or the downstream handlers is rethrown wrapped,
			// after the DataSet is closed by the try-with-resources.
			throw new RuntimeException(e);
		}
	}
}
