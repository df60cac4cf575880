/*
 * Declares the steps of a comparison task pipeline, each as a no-op default. Implementations
 * override only the steps they need and supply execute, which otherwise returns null.
 */
package kd.bos.ctcompare.service.task.taskservice;

import kd.bos.ctcompare.entity.AbstractCtCpArgs;
import kd.bos.ctcompare.service.task.AbstractCtCpResultManage;

public interface ICtCpTaskEngineService {
   /**
    * 初始化成员变量
    */
   default void init(AbstractCtCpArgs abstractCtCpArgs) {

   }

   /**
    * 新增任务
    */
   default void addTask() {

   }

   /**
    * 初始化上下文
    */
   default void initContext() {

   }

   /**
    * 检查上下文数据完整性
    */
   default void checkContext() {

   }

   /**
    * 增加任务动作
    */
   default void addAction() {

   }

   /**
    * 执行任务动作
    */
   default void doAction() {


   }

   /**
    * 更新数据库任务记录状态和说明
    */
   default void updateRst() {

   }

   /**
    * 检查监控任务是否完成
    */
   default void chcekMonitorFinish() {

   }

   /**
    * CtCpTaskEngineServiceImpl calls the steps in declaration order from here and returns its
    * shared result holder.
    */
   default AbstractCtCpResultManage execute(AbstractCtCpArgs abstractCtCpArgs) {
      return null;
   }

}
