/*
 * Publishes the add-task request as a message. It writes the context's task id into the add-task
 * args, copies their matching properties by name onto a fresh CtCpDoTaskArgs, and hands that to
 * CtCpTaskPublisher.
 */
package kd.bos.ctcompare.service.task.addtaskaction;

import kd.bos.ctcompare.context.CtCpAddTaskContext;
import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.service.task.mq.CtCpTaskPublisher;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.beanutils.BeanUtils;

public class CtCpAddMqAction extends AbstractCpAddTaskAction {
    private static final String SCENE_CODE = "ctcompare";
    private static final String BIZ_CODE = "addcttask";
    private static final Log log = LogFactory.getLog(CtCpAddMqAction.class);

    public CtCpAddMqAction(CtCpAddTaskContext context, CtCpResultManage ctCpResultManage) {
        super(context, ctCpResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        try {

            // The id is stored before the copy so that it travels with the published message.
            context.getCtCpAddTaskArgs().setTaskId(context.getTaskId());
            CtCpDoTaskArgs ctCpDoTaskArgs= new CtCpDoTaskArgs();
            try {
                BeanUtils.copyProperties(ctCpDoTaskArgs,context.getCtCpAddTaskArgs());
            }catch(Exception e){
                throw e;
            }
            CtCpTaskPublisher.publishMessage(ctCpDoTaskArgs);

        } catch (Exception e) {

            // A failure from the copy or the publish step is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }


    }


}
