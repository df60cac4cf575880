/*
 * Result shared by batch actions: the batch numbers collected so far, plus a flag, false by
 * default, that asks later actions to be skipped.
 */
package kd.bos.ctcompare.service.task;

import java.util.ArrayList;
import java.util.List;

public class CtCpBatchResultManage {
    private boolean skipNextAction = false;
    /**
     * Starts as an empty list, so the getter returns non-null unless null is set.
     */
    private List<Long> batchNos = new ArrayList<>();

    public List<Long> getBatchNos() {
        return batchNos;
    }

    public void setBatchNos(List<Long> batchNos) {
        this.batchNos = batchNos;
    }

    public boolean isSkipNextAction() {
        return skipNextAction;
    }

    public void setSkipNextAction(boolean skipNextAction) {
        this.skipNextAction = skipNextAction;
    }
}
