/*
 * Polls for comparison tasks still in status B and marks each one S once all its bill batches are
 * finished, looping until the query returns none. run sets a copy of the captured request context
 * on the running thread before calling check, so service queries run under that context. The
 * static volatile isWorking flag is true while the loop runs and is reset in finally, so other
 * threads can tell whether a poller is active.
 */
package kd.bos.ctcompare.service.task.check;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.CtCpDbInfo;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.service.task.CtCpBillBatchTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.ctcompare.utils.CtCpDbInfoUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;

//判断任务是否执行完毕
public class CtCpCheckAllIsFinishService implements Runnable{

    private static final Log log = LogFactory.getLog(CtCpCheckAllIsFinishService.class);

    public static volatile boolean isWorking = false;

    private RequestContext rc;


    public CtCpCheckAllIsFinishService(RequestContext rc) {
        this.rc = rc;
    }

    @Override
    public void run(){
        RequestContext.copyAndSet(rc);
        check();
    }

    public void check(){
        try{
            isWorking = true;
            log.info("本地队列任务消费.....");
            while (true){
                List<CtCpTask> ctCpTasks = CtCpTaskService.queryTaskWorking(CtCpTaskStatus.B.name(),3);

                if(CollectionUtils.isEmpty(ctCpTasks)){
                    break;
                }

                for (CtCpTask ctCpTask:ctCpTasks){
                    // Each task's route key and batch table name are looked up from its own
                    // comparison scheme rather than shared across tasks.
                    CtCpDbInfo ctCpDbInfo = CtCpDbInfoUtils.getDbInfo(ctCpTask.getCpSchemeId());

                    boolean isFinsh =  CtCpBillBatchTaskService.isAllFinsh(ctCpTask.getId(),
                            ctCpDbInfo.getDbRouteKey(),
                            ctCpDbInfo.getBillBatchTaskTbName());
                    if(isFinsh){
                        CtCpTask updateCtCpTask = new CtCpTask();
                        updateCtCpTask.setId(ctCpTask.getId());
                        updateCtCpTask.setStatus(CtCpTaskStatus.S.name());
                        CtCpTaskService.updateTask(updateCtCpTask);
                    }

                }

                // Waits 10 seconds between polls. An interrupt here, like any other exception, is
                // logged and rethrown wrapped in a RuntimeException.
                Thread.sleep(10 * 1000);
            }

        }catch (Exception e){
            log.error(e);
            throw new RuntimeException(e);
        }finally {
            isWorking = false;
        }
    }

}
