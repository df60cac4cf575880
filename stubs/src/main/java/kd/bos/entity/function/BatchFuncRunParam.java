/* Stand-in for the platform's batch function call key (type only; identity equality). */
package kd.bos.entity.function;

public class BatchFuncRunParam {
}
