/*
 * A plain holder of two text settings, a sync rule id and an auto plan, both null until set.
 */
package kd.bos.ctcompare.entity;

/**
 * 自动补推配置
 */
public class CtCpAutoCpsConfig {

	/** 跨租户转换规则ID */
	private String syncRule;

	/** 自动补推方案，非空时启用补推 */
	private String autoCpsPlan;

	public String getSyncRule() {
		return syncRule;
	}

	public void setSyncRule(String syncRule) {
		this.syncRule = syncRule;
	}

	public String getAutoCpsPlan() {
		return autoCpsPlan;
	}

	public void setAutoCpsPlan(String autoCpsPlan) {
		this.autoCpsPlan = autoCpsPlan;
	}
}
