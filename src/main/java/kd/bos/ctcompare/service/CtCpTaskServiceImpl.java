/*
 * Server side of the ctcp call: it parses the JSON arguments, traces the run, has CtCpTaskEngine
 * add the comparison task and returns the result as JSON.
 */
package kd.bos.ctcompare.service;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskEngine;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.service.ctcp.ICtCpTaskService;

public class CtCpTaskServiceImpl implements ICtCpTaskService {
    private final static String CTCP_SERVICE = "CtCpTaskService";

    @Override
    public String ctcp(String argsJson) {
        CtCpArgs args = SerializationUtils.fromJsonString(argsJson, CtCpArgs.class);

        // Try-with-resources closes the trace span even when the engine throws.
        try (EntityTraceSpan span = EntityTracer.create(CTCP_SERVICE, "CtCpTaskServiceImpl.ctcp",
                new EntityTraceHint(false))) {
            // Tags are added only for realtime spans; the date range values are appended to an
            // empty string, so a null start or end is tagged as the text null.
            if (span.isRealtime()) {
                span.addTag("CpSchemeId", args.getCpSchemeId());
                span.addTag("CpDateRangeType", args.getCpDateRangeType());
                span.addTag("CpDateRangeStart", args.getCpDateRangeStart() + "");
                span.addTag("CpDateRangeEnd", args.getCpDateRangeEnd() + "");
            }

            CtCpTaskEngine engine = new CtCpTaskEngine();
            CtCpResultManage result = engine.addCtCpTask(args);

            return SerializationUtils.toJsonString(result);
        }
    }
}
