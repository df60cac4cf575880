/*
 * Command that starts one monitor run. execute first saves a monitor task record in status A, with
 * a new id and the serialized arguments. Then, if doNext returns true, it publishes a message
 * carrying that id. Any exception marks the run as F, with the exception serialized to JSON: the
 * saved record is updated if one exists, otherwise a new failure record is inserted. The
 * monitorTaskId field carries the id from addMonitorTask to doMonitorScheme and to the error
 * handler, so the two steps must run in that order.
 */
package kd.bos.ctcompare.monitor;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
import kd.bos.ctcompare.monitor.command.AbstractCtCpCommand;
import kd.bos.ctcompare.monitor.command.ICtCpCommand;
import kd.bos.ctcompare.monitor.mq.CtCpMonitorTaskPublisher;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtCpMonitorTaskEngine extends AbstractCtCpCommand implements ICtCpMonitorEngine, ICtCpCommand {

    private static final Log log = LogFactory.getLog(CtCpMonitorTaskEngine.class);

    private CtCpMonitorArgs ctCpMonitorArgs;
    /**
     * Stays null until addMonitorTask has saved a record; execute uses this to choose between
     * updating and inserting on failure.
     */
    private Long monitorTaskId;

    public CtCpMonitorTaskEngine(CtCpMonitorArgs ctCpMonitorArgs) {
        this.ctCpMonitorArgs = ctCpMonitorArgs;
    }

    @Override
    public void addMonitorTask() {

        CtCpMonitorTask ctCpMonitorTask = createTaskRecord(CtCpMonitorTaskStatus.A);
        CtCpMonitorTaskService.addCpTask(ctCpMonitorTask);
        // The id is copied only after addCpTask returns. A failure while saving therefore leaves
        // it null, and the handler inserts a separate F record with a fresh id.
        monitorTaskId = ctCpMonitorTask.getId();
    }

    @Override
    public void doMonitorScheme() {
        // When doNext returns false, no message is published and the record stays in status A.
        if(!doNext()){
            return;
        }
        CtCpMonitorTaskArgs ctCpMonitorTaskArgs = new CtCpMonitorTaskArgs();
        // Only the id is sent in the message, so the receiver has to load the task record to get
        // the scheme and request arguments.
        ctCpMonitorTaskArgs.setMonitorTaskId(monitorTaskId);
        CtCpMonitorTaskPublisher.publishMessage(ctCpMonitorTaskArgs);
    }


    @Override
    public void execute() {

        try {
            addMonitorTask();
            doMonitorScheme();
        } catch (Exception e) {
            if (monitorTaskId != null) {
                // The saved record is moved to F and the serialized exception is stored alongside
                // it.
                CtCpMonitorTaskService.updateTaskStatus(monitorTaskId, CtCpMonitorTaskStatus.F.name(), JSON.toJSONString(e));
            } else {
                CtCpMonitorTask ctCpMonitorTask = createFailTaskRecord(CtCpMonitorTaskStatus.F,JSON.toJSONString(e));
                CtCpMonitorTaskService.addCpTask(ctCpMonitorTask);
            }
        }
    }


    private CtCpMonitorTask createTaskRecord(CtCpMonitorTaskStatus ctCpMonitorTaskStatus) {
        CtCpMonitorTask ctCpMonitorTask = new CtCpMonitorTask();
        // Each record gets a newly generated id, and its create and update times share one Date.
        ctCpMonitorTask.setId(ID.genLongId());
        ctCpMonitorTask.setMonitorScheme(this.ctCpMonitorArgs.getMonitorSchemeId());
        Date currentDate = new Date();
        ctCpMonitorTask.setCreateTime(currentDate);
        ctCpMonitorTask.setUpdateTime(currentDate);
        ctCpMonitorTask.setStatus(ctCpMonitorTaskStatus.name());
        // The full argument object is serialized into the record so the request can be inspected
        // later.
        ctCpMonitorTask.setRequestParam_tag(SerializationUtils.toJsonString(this.ctCpMonitorArgs));
        return ctCpMonitorTask;
    }

    private CtCpMonitorTask createFailTaskRecord(CtCpMonitorTaskStatus ctCpMonitorTaskStatus,String desc) {

        CtCpMonitorTask ctCpMonitorTask = createTaskRecord(ctCpMonitorTaskStatus);
        // The failure text goes in the description field, on top of the normal record built for
        // status F.
        ctCpMonitorTask.setDesc_tag(desc);
        return ctCpMonitorTask;
    }
}
